/*
 * Drives LINE sign-in and sign-out. signIn registers a launcher on the caller's activity registry
 * with the SignInResult contract, then launches it. The contract turns the launch into LINE's
 * login intent and hands the returned intent to handleLoginResult. That handler releases the
 * launcher, then either passes a LoginData to the caller's callback or shows a toast. Only one
 * launcher is held at a time. Sign-out runs separately on a background executor.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import app.login2.LoginData
import com.example.qi.wan.game.xy_365_base.uitl.AppInfoUtil
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi

/**
 * Reached only through getInstance, so every caller shares the one signInLauncher.
 */
class LineSdkManager private constructor() {

    /**
     * Null when no sign-in is pending; set by signIn and cleared by unregisterLauncher.
     */
    private var signInLauncher: ActivityResultLauncher<String?>? = null

    /**
     * Safe to call when nothing is registered, and is called from both signIn and
     * handleLoginResult.
     */
    fun unregisterLauncher() {
        signInLauncher?.unregister()
        signInLauncher = null
    }

    companion object {
        private var instance: LineSdkManager? = null

        /**
         * Builds the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): LineSdkManager {
            if (instance == null) {
                instance = LineSdkManager()
            }
            return instance!!
        }

        /**
         * Builds a fresh LINE client from the channel id on each call. Any exception, including
         * one from the logout request, is printed and dropped, so callers get no failure signal.
         */
        private fun logoutFromLine() {
            try {
                val lineChannelId = AppInfoUtil.getLineAppId(
                    SevenPlaySDK.getContext())
                val lineApiClient = LineApiClientBuilder(
                    SevenPlaySDK.getContext(),
                    lineChannelId
                ).build()
                lineApiClient.logout() // This logs out the current session
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun logoutAsync() {
        // The logout runs on the IO executor because LineApiClient calls block while they talk to
        // the LINE server.
        ArchTaskExecutor.getIOThreadExecutor().execute {
            logoutFromLine()
        }
    }

    fun signIn(mContext: Context, result: (LoginData) -> Unit) {
        val activity = mContext as AppCompatActivity
        // Registered again on this activity each time: a launcher left from an earlier sign-in
        // may belong to an activity that is gone, and its result would never arrive.
        unregisterLauncher()
        // Registering through activityResultRegistry directly, rather than
        // registerForActivityResult, is not tied to the activity lifecycle. The registration must
        // therefore be undone by hand, which unregisterLauncher does.
        signInLauncher = activity.activityResultRegistry
            .register("LineSdkManager", SignInResult()) { intent ->
                handleLoginResult(intent, result)
            }
        // This input must equal the string createIntent checks, or the contract returns an empty
        // Intent instead of the LINE login screen.
        signInLauncher?.launch("LineSdkManager")
    }

    private fun handleLoginResult(intent: Intent?, resultCallBack: (LoginData) -> Unit) {
        // Released before the result is read, so each registered launcher serves exactly one
        // sign-in.
        unregisterLauncher()
        val result = LineLoginApi.getLoginResultFromIntent(intent)
        // Only SUCCESS with a profile reaches resultCallBack. Cancel and every other code just
        // show a toast, so the caller is never told about them.
        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                // Login successful
                if (result.lineProfile != null) {
                    resultCallBack.invoke(
                        LoginData(
                            "line",
                            result.lineProfile?.userId ?: "",
                            nickName = result.lineProfile?.displayName ?: ""
                        )
                    )
                } else {
                    ToastUtil.showToastLimited(
                        SevenPlaySDK.getContext(),
                        SevenPlaySDK.getContext().getString(com.example.qiwan.sdk.R.string.login_auth_failure))
                }
            }
            LineApiResponseCode.CANCEL -> {
                // User cancelled the login
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(com.example.qiwan.sdk.R.string.login_auth_cancle))
            }
            else -> {
                // Login failed
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(com.example.qiwan.sdk.R.string.login_auth_failure))
            }
        }
    }

    /**
     * Maps the launch input to LINE's login intent and maps the activity result back to an Intent
     * for LineLoginApi to read.
     */
    private inner class SignInResult : ActivityResultContract<String?, Intent?>() {
        override fun createIntent(context: Context, input: String?): Intent {
            if (input == "LineSdkManager") {
                val lineChannelId = AppInfoUtil.getLineAppId(
                    SevenPlaySDK.getContext())

                return LineLoginApi.getLoginIntent(
                    context,
                    lineChannelId,
                    LineAuthenticationParams.Builder()
                        .scopes(listOf(Scope.PROFILE))
                        .build()
                )
            }
            // Any input other than "LineSdkManager" launches an empty Intent.
            return Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // When the result is not RESULT_OK, an empty Intent is passed on instead of the
            // returned one, so handleLoginResult still runs with a non-null intent.
            if (resultCode != Activity.RESULT_OK) {
                return Intent()
            }
            return intent
        }
    }
}
