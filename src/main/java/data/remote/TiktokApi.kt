/*
 * Retrofit interface for the TikTok open API: a form-encoded POST exchanges a code for tokens, a
 * GET reads user info, and a form-encoded POST revokes a token.
 */
package data.remote

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

import model.UserInfoResponse
import auth.TokenResponse

interface TiktokApi {

    /**
     * The header value is sent exactly as passed, so the caller adds any scheme prefix; fields
     * defaults to four profile fields.
     */
    @GET("/v2/user/info/")
    fun getUserInfo(
        @Header("Authorization") accessToken: String,
        @Query("fields") fields: String = "open_id,union_id,avatar_url,display_name"
    ): Call<UserInfoResponse>

    /**
     * The reply is typed as a raw String rather than a Gson model.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/revoke/")
    fun revokeToken(
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("token") token: String
    ): Call<String>

    /**
     * The code_verifier must be the PKCE verifier matching the challenge used when the code was
     * issued.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token/")
    fun fetchToken(
        @Field("code") code: String,
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("code_verifier") codeVerifier: String
    ): Call<TokenResponse>
}
