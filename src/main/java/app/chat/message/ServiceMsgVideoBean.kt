/*
 * Wraps a received message as a chat row with item type 2020, which resolveItemType picks for
 * content type four.
 */
package app.chat.message

import app.chat2.ChatMessage
import com.google.gson.annotations.SerializedName

class ServiceMsgVideoBean(

    @SerializedName("mChatModel")
    override var chatModel: ChatMessage?

) : ChatMessageItem {

    override val itemType: Int = getTypeCode()

    /**
     * Equality and hashCode depend only on chatModel, so two beans holding equal messages are
     * equal, and a null chatModel hashes to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServiceMsgVideoBean) return false
        if (chatModel != other.chatModel) return false
        return true
    }

    override fun hashCode(): Int = chatModel?.hashCode() ?: 0

    override fun toString(): String = "ServiceMsgVideoBean(mChatModel=$chatModel)"


    companion object Constants {
        fun getTypeCode(): Int = 2020
    }
}
