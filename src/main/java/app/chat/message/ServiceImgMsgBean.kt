/*
 * Holds a received image message as a chat row with item type 2010; it has no equals override, so
 * it compares by identity.
 */
package app.chat.message

import app.chat2.ChatMessage
import com.google.gson.annotations.SerializedName

class ServiceImgMsgBean(

    @SerializedName("mChatModel")
    override var chatModel: ChatMessage?

) : ChatMessageItem {

    override val itemType: Int = getTypeCode()

    companion object Constants {
        fun getTypeCode(): Int = 2010
    }
}
