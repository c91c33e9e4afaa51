/*
 * Models a logged-in account parsed by Gson, plus a local login type and the decrypted private
 * token. Identity is the uid alone: equals, hashCode and toString all derive from it, and the
 * companion helpers rely on that to drop duplicates and order accounts by last login. The private
 * token is decrypted from token on first read, or when UserManager stores the user.
 */
package app.account

import app.url.GameConfig
import com.blankj.utilcode.util.DeviceUtils
import com.example.qi.wan.game.xy_365_base.uitl.AesUtil
import com.example.qi.wan.game.xy_365_base.uitl.Md5Util
import com.google.gson.annotations.SerializedName
import java.util.Objects

class User(
    @SerializedName("token")    private val token: String? = null,
    @SerializedName("uid")      val uid: String? = null,
    @SerializedName("nick")     val nick: String? = null,
    @SerializedName("notice")   val notice: String? = null,
    @SerializedName("tips")     val tips: String? = null,
    @SerializedName("vip")      val vip: Int = 0,
    @SerializedName("yz")       val yz: Int = 0,
    @SerializedName("yztime")   private val yzTime: String? = null,
    @SerializedName("edition")  val edition: String? = null,
    @SerializedName("version")  val version: Int = 0,
    @SerializedName("force")    val force: Int = 0,
    @SerializedName("download") val download: String? = null,
    @SerializedName("auth")     private val auth: Int = 0,
    @SerializedName("openpay")  private val openPay: Int = 0,

    @SerializedName("info")     private var info: InfoConfig? = null,

    @SerializedName("lastLogInTime") var lastLogInTime: Long = 0,
    mLogInType: String = "",
    mTokenPri: String = ""
) {

    @SerializedName("mLogInType")    var logInType: String = mLogInType
    @SerializedName("mTokenPri")     var tokenPri: String = mTokenPri
        get() {
            // An empty field means it has not been decrypted yet. decryptTokenPri writes it
            // through the private setter, and then the new value is returned.
            if (field.isNotEmpty()) return field
            decryptTokenPri()
            return field
        }
        private set

    override fun equals(other: Any?): Boolean {
        return if (other is User) {
            // A null uid prints as "null", so all users without a uid compare equal.
            toString() == other.toString()
        } else false
    }

    override fun hashCode(): Int {
        return Objects.hash(uid.toString())
    }

    override fun toString(): String = uid.toString()

    // Both decryption parameters are reversed MD5 digests of game config values
    fun decryptTokenPri() {
        val salt = GameConfig.getInstance().gameId + DeviceUtils.getUniqueDeviceId()
        // The IV mixes in the device id, so the same token yields a different IV on another
        // device.
        val newIV = Md5Util.md5(salt).reversed().toString()

        val md5key = Md5Util.md5(GameConfig.getInstance().gameKey).reversed().toString()
        // This takes 16 characters, indices 12 to 27. A digest string shorter than 28 characters
        // makes substring throw.
        val keyStart = md5key.substring(12, 28)
        tokenPri = AesUtil.decrypt(token, newIV, keyStart)
    }

    companion object {
        @JvmStatic
        fun dedupeUsers(ls: List<User>): List<User> {
            val set = HashSet<String>()
            val out = mutableListOf<User>()
            for (u in ls) {
                val k = u.toString()
                // add returns false for a uid already seen, so the first occurrence wins: for uids
                // a, b, a the output is the first a, then b.
                if (set.add(k)) out.add(u)
            }
            return out
        }

        // Most recent login first
        @JvmStatic
        fun sortUsers(ls: List<User>): List<User> =
            dedupeUsers(ls).sortedWith { a, b -> compareValues(b.lastLogInTime, a.lastLogInTime) }
    }
}
