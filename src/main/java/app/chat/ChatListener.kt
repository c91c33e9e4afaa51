/*
 * Callback contract for a chat host: it supplies first, last and unread ChatMessage entries, takes
 * a read-state map and takes lists of message items.
 */
package app.chat

import app.chat.message.ChatMessageItem
import app.chat2.ChatMessage

interface ChatListener {
    fun getFirstChat(): ChatMessage?

    fun getChatListUnRead(): List<ChatMessage>

    fun refreshReadList(chatReadList: Map<String, String>)

    fun getLastChat(): ChatMessage?

    fun chatFormer(chatList: List<ChatMessageItem>)

    fun chatListLooper(chatList: List<ChatMessageItem>)
}
