/*
 * Holds one entry of five strings read by Gson from fixed JSON keys, with equals, hashCode and
 * toString all built from those five fields.
 */
package app.data.account

import com.google.gson.annotations.SerializedName

/**
 * The class has a no-argument constructor and every field starts as "", so a key missing from the
 * JSON leaves its field as "".
 */
class AccountBandItem{
    @SerializedName("id")
    val id = ""

    @SerializedName("noLogin")
    val noLogin = ""

    @SerializedName("logined")
    val logined = ""

    @SerializedName("islogin")
    val isLogin = ""

    @SerializedName("name")
    val name = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountBandItem) return false
        if (id != other.id) return false
        if (noLogin != other.noLogin) return false
        if (logined != other.logined) return false
        if (isLogin != other.isLogin) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order equals checks them, multiplying by 31 each step;
        // since "" hashes to 0, an item with all fields empty hashes to 0.
        var result = id.hashCode()
        result = 31 * result + noLogin.hashCode()
        result = 31 * result + logined.hashCode()
        result = 31 * result + isLogin.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountBandSettingList(id=$id, noLogin=$noLogin, logIn=$logined, isLogin=$isLogin, name=$name)"
    }

    companion object
}
