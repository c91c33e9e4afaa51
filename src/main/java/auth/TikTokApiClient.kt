package auth

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import data.remote.RetrofitClient
import data.remote.TiktokApi
import model.UserInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Client of the TikTok open API (token exchange and user info). Every callback gets either a
 * result or an error message.
 */
object TikTokApiClient {

    private fun api(): TiktokApi = RetrofitClient.create(TiktokApi::class.java)

    private fun clientKey(): String = SevenPlaySDK.getContext().getString(R.string.tiktok_client_key)

    private fun clientSecret(): String = SevenPlaySDK.getContext().getString(R.string.tiktok_client_secret)

    /**
     * Exchanges the authorization code for an access token (PKCE: the verifier of the request).
     */
    fun requestAccessToken(
        authCode: String,
        redirectUri: String,
        codeVerifier: String,
        callback: (TokenResponse?, String?) -> Unit
    ) {
        api().fetchToken(authCode, clientKey(), clientSecret(), "authorization_code", redirectUri, codeVerifier)
            .enqueue(object : Callback<TokenResponse> {
                override fun onResponse(call: Call<TokenResponse>, response: Response<TokenResponse>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null && body.accessToken.isNotEmpty()) {
                        callback(body, null)
                    } else {
                        callback(null, body?.errorDescription ?: body?.error ?: "HTTP ${response.code()}")
                    }
                }

                override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                    callback(null, t.message ?: t.toString())
                }
            })
    }

    /**
     * Reads the signed-in user; authorization is "<token type> <access token>".
     */
    fun fetchUserInfo(authorization: String, callback: (AuthResult?, String?) -> Unit) {
        api().getUserInfo(authorization).enqueue(object : Callback<UserInfoResponse> {
            override fun onResponse(call: Call<UserInfoResponse>, response: Response<UserInfoResponse>) {
                val body = response.body()
                val user = body?.data?.user
                val errorCode = body?.error?.code
                if (response.isSuccessful && user?.openId != null && (errorCode == null || errorCode == "ok")) {
                    callback(AuthResult(user.openId ?: "", user.displayName ?: ""), null)
                } else {
                    callback(null, body?.error?.message ?: "HTTP ${response.code()}")
                }
            }

            override fun onFailure(call: Call<UserInfoResponse>, t: Throwable) {
                callback(null, t.message ?: t.toString())
            }
        })
    }

    /**
     * Checks a saved bearer token by reading the user it belongs to.
     */
    fun validateToken(accessToken: String, callback: (AuthResult?, String?) -> Unit) {
        fetchUserInfo("Bearer $accessToken", callback)
    }
}
