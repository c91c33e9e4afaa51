/*
 * Carries a Gson-mapped block of time, sign, msg and userid with no public accessors, so other
 * code can only compare, hash or print it.
 */
package app.account

import com.google.gson.annotations.SerializedName

class InfoConfig {

    @SerializedName("time")
    private var time: Long = 0

    @SerializedName("sign")
    private var sign: String? = null

    @SerializedName("msg")
    private var msg: String? = null

    @SerializedName("userid")
    private var userId: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InfoConfig) return false

        if (msg != other.msg) return false
        if (userId != other.userId) return false
        if (time != other.time) return false
        if (sign != other.sign) return false

        return true
    }

    override fun hashCode(): Int {
        // It folds the same four fields that equals checks with a multiplier of 31. A null string
        // hashes to 0, so the hash stays consistent with equals.
        var result = msg.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + sign.hashCode()
        return result
    }

    override fun toString(): String {
        return "InfoConfig(msg=$msg, userid=$userId, time=$time, sign=$sign)"
    }

}
