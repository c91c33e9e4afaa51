package app.login2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SerializedName keeps the JSON keys fixed even if fields are renamed. mEvent defaults to empty
 * and stays mutable.
 */
data class LoginData(
    @SerializedName("mType")
    val mType: String,
    @SerializedName("mOpenID")
    val mOpenID: String,
    @SerializedName("mEvent")
    var mEvent: String = "",
    @SerializedName("mNickName")
    val mNickName: String
): Serializable
