/*
 * Holds one page of chat history as Gson decodes it: the messages, read data, a time value and the
 * session's online state.
 */
package app.chat2

import com.google.gson.annotations.SerializedName

data class ChatList(
    @SerializedName("list") val list: List<ChatMessage> = mutableListOf(),
    @SerializedName("readList") val readList: Any? = null,
    @SerializedName("dataTime") val dataTime: Int = 0,
    @SerializedName("info") val info: OnLineBean? = null
) {
    override fun toString(): String =
        "ChatListBeanLs(list=$list, readList=$readList, dataTime=$dataTime, info=$info)"
}
