/*
 * Runs Facebook login in its own activity and returns the outcome to whoever started it. onCreate
 * reads the "event" extra, registers a LoginCallback on the shared FaceBookSdkManager and only
 * then starts login, so no result can arrive before a callback exists. The SDK's answer comes back
 * through onActivityResult, which hands it to the manager's CallbackManager, and that fires the
 * callback. On success the LoginData, tagged with the event, is set as a RESULT_OK extra under
 * paramResKey. Cancel or error shows a toast and finishes without setting a result, so the caller
 * gets Android's default RESULT_CANCELED.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import app.login2.LoginData

class FaceBookLogInDelegateActivity : GPlayBaseActivity() {
    /**
     * Stays empty when the starting intent has no "event" extra, and that empty value is then
     * copied into LoginData on success.
     */
    private var event = ""

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().logIn(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_face_book_log_in_delegate)
        this.event = intent.getStringExtra("event") ?: ""
        registerFacebookLogIn()
        onFacebookLogIn()
    }

    private fun onSuccessData(loginData: LoginData) {
        val data = Intent()
        // The key must match the one FaceBookSdkManager.onLoginResult reads, or the caller's
        // lambda is never invoked.
        data.putExtra(paramResKey, loginData)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun registerFacebookLogIn() {
        val callbackManager = FaceBookSdkManager.getInstance()
        callbackManager.registerCallback(object : LoginCallback {
            override fun onSuccess(loginData: LoginData) {
                loginData.event = event
                onSuccessData(loginData)
            }

            override fun onCancel() {
                ToastUtil.showToastLimited(SevenPlaySDK.getContext(), SevenPlaySDK.getContext().getString(R.string.login_auth_cancle))
                finish()
            }

            override fun onError(message: String?) {
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    "${SevenPlaySDK.getContext().getString(R.string.login_auth_failure)}:${message ?: ""}"
                )
                finish()
            }
        })
    }


    @Deprecated("Deprecated in Java", ReplaceWith("super.onActivityResult(requestCode, resultCode, data)"))
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the callback registered in registerFacebookLogIn would never
        // fire and the activity would stay open.
        FaceBookSdkManager.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data)
    }


    companion object {
        const val paramResKey = "accessToken"
        const val user_auth = "user_auth"
        /**
         * The "event" value set here is the same user_auth string that LoginContract compares
         * against.
         */
        fun createLoginIntent(context: Context): Intent {
            return Intent(
                context,
                FaceBookLogInDelegateActivity::class.java
            ).putExtra("event", user_auth)
        }
    }
}
