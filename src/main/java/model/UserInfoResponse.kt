package model

import com.google.gson.annotations.SerializedName

/**
 * Reply of the TikTok open API user-info endpoint: data.user holds the fields asked for, and
 * error.code is "ok" on success.
 */
class UserInfoResponse {
    @SerializedName("data")
    var data: Data? = null

    @SerializedName("error")
    var error: Error? = null

    class Data {
        @SerializedName("user")
        var user: User? = null
    }

    class User {
        @SerializedName("open_id")
        var openId: String? = null

        @SerializedName("display_name")
        var displayName: String? = null
    }

    class Error {
        @SerializedName("code")
        var code: String? = null

        @SerializedName("message")
        var message: String? = null
    }
}
