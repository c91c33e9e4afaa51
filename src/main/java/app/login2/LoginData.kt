package app.login2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SerializedName keeps the JSON keys fixed even if fields are renamed. event defaults to empty
 * and stays mutable.
 */
data class LoginData(
    @SerializedName("mType")
    val type: String,
    @SerializedName("mOpenID")
    val openId: String,
    @SerializedName("mEvent")
    var event: String? = "",
    @SerializedName("mNickName")
    val nickName: String
): Serializable
