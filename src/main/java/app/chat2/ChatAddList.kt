package app.chat2

import com.google.gson.annotations.SerializedName

/**
 * The messages just added, as the server echoes them back.
 */
data class ChatAddList(
    @SerializedName("list") val list: List<ChatMessage> = mutableListOf()
) {
    override fun toString(): String = "ChatAddListBean(list=$list)"
}
