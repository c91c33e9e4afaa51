/*
 * Describes a chat session's service state decoded from JSON, turning string and integer codes
 * into boolean getters and supplying fallbacks when loopTime or media cannot be used.
 */
package app.chat2

import com.google.gson.annotations.SerializedName

data class OnLineBean(
    @SerializedName("work_id") val workId: String = "",
    @SerializedName("content") val content: String = "",
    @SerializedName("media") val media: List<String>? = null,
    @SerializedName("state") private val state: String = "",
    @SerializedName("stateName") private val stateName: String = "",
    @SerializedName("date") private val date: String = "",
    @SerializedName("queueContent") val queueContent: String = "",
    @SerializedName("loopTime") private val loopTime: String = "",
    @SerializedName("isServering") private val isServering: Int = 0,
    @SerializedName("isServered") private val isServered: Int = 0
) {
    companion object
    /**
     * Parses loopTime on each call: "5" gives 5, while an empty or non-numeric value prints the
     * stack trace and gives 2.
     */
    fun getLoopTime(): Long {
        return try {
            loopTime.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            2L
        }
    }

    val isStateZero: Boolean
        get() = state == "0"

    val isStateOne: Boolean
        get() = state == "1"

    val isStateTwo: Boolean
        get() = state == "2"

    /**
     * True only when isServered is exactly 1; any other integer, including the default 0, gives
     * false.
     */
    val isServed: Boolean
        get() = isServered == 1

    /**
     * A null media field becomes an empty list, so callers can iterate without a null check.
     */
    val mediaList: List<String>
        get() = media ?: emptyList()

    override fun toString(): String =
        "OnLineBean(work_id=$workId, content=$content, media=$media, state=$state, stateName=$stateName, " +
            "date=$date, queueContent=$queueContent, loopTime=$loopTime, isService=$isServering, " +
            "isServiced=$isServered)"
}
