/*
 * Holds one history entry that Gson fills from JSON, with each field bound to its JSON key through
 * SerializedName. The string fields default to an empty string, so a missing key leaves the
 * default. The exception is noReadNum, which stays null when its key is absent. getNoReadNum turns
 * the raw unread value into a count for display. equals, hashCode and toString all cover the same
 * nine fields, including the two private ones.
 */
package app.history

import com.google.gson.annotations.SerializedName
import java.util.regex.Matcher
import java.util.regex.Pattern

class MyHistoryBean {
    @SerializedName("work_id")
    val workId: String = ""
    @SerializedName("description")
    val description: String = ""
    @SerializedName("ordernum")
    val orderNum: String = ""
    @SerializedName("state")
    val state: String = ""

    @SerializedName("stateName")
    val stateName: String = ""

    @SerializedName("avatarImages")
    val avatarImages: String = ""

    @SerializedName("date")
    val date: String = ""

    @SerializedName("noReadNum")
    private val noReadNum: String? = null

    @SerializedName("isLast")
    private val isLast: Boolean = false

    // Keeps only the digits; no digits or a zero count give an empty string.
    fun getNoReadNum(): String {
        noReadNum?.let {
            // A non-null but empty value falls through to the final return "".
            if (noReadNum.isNotEmpty()) {
                val p = Pattern.compile("[^0-9]")
                val m: Matcher = p.matcher(noReadNum)
                val digits = m.replaceAll("").trim()
                if (digits.isEmpty()) {
                    return ""
                }
                // Parsing drops leading zeros, so "007" returns "7". A minus sign is already
                // stripped, so "-3" gives "3". A digit run beyond the Int range makes toInt throw
                // NumberFormatException.
                val count = digits.toInt()
                if (count == 0) {
                    return ""
                }
                return "$count"
            }
        }
        return ""
    }

    /**
     * Two beans are equal only when all nine fields match, where noReadNum is compared raw rather
     * than through getNoReadNum.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MyHistoryBean) return false

        if (workId != other.workId) return false
        if (description != other.description) return false
        if (orderNum != other.orderNum) return false
        if (state != other.state) return false
        if (stateName != other.stateName) return false
        if (avatarImages != other.avatarImages) return false
        if (date != other.date) return false
        if (noReadNum != other.noReadNum) return false
        if (isLast != other.isLast) return false

        return true
    }

    /**
     * Combines the same fields as equals, in the same order, with factor 31, so equal beans get
     * equal hashes. A null noReadNum adds 0, and isLast adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = workId.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + orderNum.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + stateName.hashCode()
        result = 31 * result + avatarImages.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + (noReadNum?.hashCode() ?: 0)
        result = 31 * result + if (isLast) 1 else 0
        return result
    }

    /**
     * Prints the raw noReadNum, which can be null, not the filtered count.
     */
    override fun toString(): String {
        return "MyHistoryBean(work_id=$workId, description=$description, orderNum=$orderNum, state=$state, stateName=$stateName, avatarImages=$avatarImages, date=$date, noReadNum=$noReadNum, isLast=$isLast)"
    }


}
