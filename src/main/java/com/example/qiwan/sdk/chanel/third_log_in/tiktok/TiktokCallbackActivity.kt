/*
 * Handles the TikTok authorization redirect: onCreate reads the auth response from the launching
 * intent, then either passes a non-empty auth code to onNotify or shows the error fields as a
 * toast. onNotify records the granted scopes and exchanges the code for an access token. On
 * success it hands a LoginData to the manager's callback. Each handled result calls finish, and
 * onDestroy then releases the authApi held by the shared TikTokLoginManager, so the response has
 * to be read in onCreate before that release.
 */
package com.example.qiwan.sdk.chanel.third_log_in.tiktok

import android.os.Bundle
import android.util.Log
import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import app.login2.LoginData
import app.tiktok.login.TikTokLoginManager
import auth.AuthResult

class TiktokCallbackActivity :GPlayBaseActivity(){

    companion object

    /**
     * The scopes are applied before the token request, so the manager already holds them when the
     * token callback runs. onCreate calls this only with a non-empty authCode.
     */
    private fun onNotify(authCode:String,grantedPermissions:String){
        // This logs fixed text in place of the code, so the auth code itself never reaches logcat.
        Log.d("onNotify","authCode = <redacted>")
        TikTokLoginManager.getInstance().applyGrantedScopes(grantedPermissions)
        TikTokLoginManager.getInstance().fetchAccessToken(
            authCode,
            object : TikTokLoginManager.AuthCallback {
                override fun onSuccess(authResult: AuthResult) {

                    val callback = TikTokLoginManager.getInstance().callback
                    // Only openId and nickName from AuthResult are passed on, with "TikTok" as the
                    // source label. A null manager callback drops the result, but the activity
                    // still finishes below.
                    callback?.onTokenReceived(LoginData("TikTok",authResult.openId,nickName = authResult.nickName))



                    finish()
                }

                // The error text from the token request is shown unchanged in a rate-limited toast
                // before the activity closes.
                override fun onFailure(error: String) {
                    ToastUtil.showToastLimited(
                        this@TiktokCallbackActivity,
                        error,
                    )
                    finish()
                }
            }
        )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_tiktok_call_back_activity)
        // 获取AuthApi
        TikTokLoginManager.getInstance().authApi?.let { authApi ->
            // 从Intent中提取授权响应
            val authResponse = authApi.getAuthResponseFromIntent(this.intent, TikTokLoginManager.getInstance().buildRedirectUri())
            // Check if authResponse is not null
            if (authResponse != null) {
                val authCode = authResponse.authCode
                val grantedPermissions = authResponse.grantedPermissions

                // Check if authCode is not empty
                if (authCode.isNotEmpty()) {
                    // A non-empty code wins even when error fields are also set, because the error
                    // branch is reached only with an empty code.
                    onNotify(authCode, grantedPermissions)
                } else {
                    // Check for error information
                    if (authResponse.errorCode != 0) {
                        // The most specific text is chosen: errorMsg first, then
                        // authErrorDescription (formatted with authError rather than errorCode),
                        // otherwise errorCode with authError. For example, errorCode 10 with both
                        // errorMsg and the description null gives the third string.
                        val errorMessage = when {
                            authResponse.errorMsg != null -> {
                                SevenPlaySDK.getContext().getString(
                                    R.string.error_code_with_message,
                                    authResponse.errorCode,
                                    authResponse.errorMsg
                                )
                            }
                            authResponse.authErrorDescription != null -> {
                                SevenPlaySDK.getContext().getString(
                                    R.string.error_code_with_error_description,
                                    authResponse.authError,
                                    authResponse.authErrorDescription
                                )
                            }
                            else -> {
                                SevenPlaySDK.getContext().getString(
                                    R.string.error_code_with_error,
                                    authResponse.errorCode,
                                    authResponse.authError
                                )
                            }
                        }

                        // Show the error message
                        ToastUtil.showToastLimited(
                            this,
                            errorMessage,
                        )
                        finish()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after every finish path, so the manager's authApi is dropped once the redirect
        // is handled. A later redirect skips all the work in onCreate unless authApi is set again.
        TikTokLoginManager.getInstance().releaseAuthApi()
    }
}
