/*
 * Holds one Gson-mapped response record with a timestamp, a url, a protocol string and contact
 * lists. Only deserialization sets its fields, since every setter is private. Equality and hashing
 * compare all six fields, so two records parsed from the same JSON match.
 */
package app.account

import com.google.gson.annotations.SerializedName

class ApiEntity {
    @SerializedName("time")
    private var time: Int = 0

    @SerializedName("url")
    var url: String? = null
        private set

    @SerializedName("email")
    var email: List<String>? = null
        private set

    @SerializedName("protocol")
    var protocol: String? = null
        private set

    @SerializedName("WeChat")
    var wechat: List<String>? = null
        private set

    @SerializedName("line")
    var line: List<String>? = null
        private set

    /**
     * The output leaves out protocol, so two records that differ only there print the same while
     * equals still tells them apart.
     */
    override fun toString(): String {
        return "ApiEntity(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiEntity) return false

        if (email != other.email) return false
        if (line != other.line) return false
        if (time != other.time) return false
        if (url != other.url) return false
        if (wechat != other.wechat) return false
        if (protocol != other.protocol) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null receiver gives 0, so an absent list or string adds 0 at its
        // step instead of throwing.
        var result = email.hashCode()
        result = 31 * result + line.hashCode()
        result = 31 * result + time
        result = 31 * result + url.hashCode()
        result = 31 * result + wechat.hashCode()
        result = 31 * result + protocol.hashCode()
        return result
    }

    companion object
}
