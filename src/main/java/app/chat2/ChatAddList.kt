package app.chat2

import com.google.gson.annotations.SerializedName

/**
 * Elements are untyped, so Gson yields maps, strings, Doubles or Booleans.
 */
data class ChatAddList(
    @SerializedName("list") val list: List<Any> = mutableListOf()
) {
    override fun toString(): String = "ChatAddListBean(list=$list)"
}
