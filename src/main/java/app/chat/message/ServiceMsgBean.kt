/*
 * Wraps a received message as a chat row with item type 2000, which resolveItemType picks for
 * content type two.
 */
package app.chat.message

import app.chat2.ChatMessage
import com.google.gson.annotations.SerializedName

class ServiceMsgBean(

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
        if (other !is ServiceMsgBean) return false
        if (chatModel != other.chatModel) return false
        return true
    }

    override fun hashCode(): Int = chatModel?.hashCode() ?: 0

    override fun toString(): String = "ServiceMsgBean(mChatModel=$chatModel)"

    companion object Constants {
        fun getTypeCode(): Int = 2000
    }
}
