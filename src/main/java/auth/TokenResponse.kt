package auth

import com.google.gson.annotations.SerializedName

/**
 * Reply of the TikTok open API token endpoint. It is also cached as JSON, so the same names are
 * used both ways. An error reply carries error and error_description instead of the token.
 */
class TokenResponse {
    @SerializedName("access_token")
    var accessToken: String = ""

    @SerializedName("token_type")
    var tokenType: String = ""

    @SerializedName("error")
    var error: String? = null

    @SerializedName("error_description")
    var errorDescription: String? = null
}
