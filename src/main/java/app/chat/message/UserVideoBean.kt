/*
 * Wraps a sent message as a chat row with item type 1020, which resolveItemType picks for content
 * type four.
 */
package app.chat.message

import app.chat2.ChatMessage
import com.google.gson.annotations.SerializedName

class UserVideoBean(

    @SerializedName("mChatModel")
    override var chatModel: ChatMessage?

) : ChatMessageItem {

    override val itemType: Int = getTypeCode()

    /**
     * Equality and hashCode depend only on chatModel, so beans holding equal messages are equal,
     * and a null chatModel hashes to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserVideoBean) return false
        if (chatModel != other.chatModel) return false
        return true
    }

    override fun hashCode(): Int = chatModel?.hashCode() ?: 0

    override fun toString(): String = "UserVideoBean(mChatModel=$chatModel)"

    companion object Constants {
        fun getTypeCode(): Int = 1020
    }
}
