/*
 * Wraps the Twitter SDK for login. initTwitter configures the SDK with key and secret from string
 * resources. login stores the caller's callback and opens SevenPlayTwitterActivity, which calls
 * authorize. The activity relays its activity results to forwardActivityResult, which feeds the
 * shared TwitterAuthClient. On success, authorize builds a LoginData, gives it to the stored
 * callback, clears that callback and closes the activity. On failure, it closes the activity with
 * the error message.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import android.content.Intent
import android.util.Log
import app.login2.LoginData
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class TwitterManager {
    /**
     * Set by login and read when authorize succeeds. A later login replaces an earlier callback
     * that has not yet fired.
     */
    private var loginCallback: TwitterAuthCallback? = null

    /**
     * Created on first use and shared by authorize, logout and forwardActivityResult. The client
     * that starts authorization must also receive its activity result. initTwitter should run
     * before this is first built.
     */
    private val authClientLazy by lazy { TwitterAuthClient() }


    fun initTwitter() {
        val config = TwitterConfig.Builder(SevenPlaySDK.getContext())
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(
                TwitterAuthConfig(
                    consumerKey,
                    consumerSecret
                )
            )
            .debug(true)
            .build()
        Twitter.initialize(config)
    }

    /**
     * Read from resources on each access, so both values come from the current SDK context.
     */
    private val consumerSecret: String
        get() = SevenPlaySDK.getContext().getString(R.string.twitter_consumer_secret)

    private val consumerKey: String
        get() = SevenPlaySDK.getContext().getString(R.string.twitter_consumer_key)

    companion object {
        private var instance: TwitterManager? = null

        fun getInstance(): TwitterManager {
            if (instance == null) {
                instance = TwitterManager()
            }
            return instance!!
        }
    }

    interface TwitterCloseCallback {
        fun close(message: String?)
    }

    interface TwitterAuthCallback {
        fun onSuccess(mLoginData: LoginData)
    }

    /**
     * Stops any authorization in progress and drops the stored session, so a later login does not
     * reuse it.
     */
    fun logout() {
        getAuthClient().cancelAuthorize()
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    private fun getAuthClient(): TwitterAuthClient {
        return authClientLazy
    }

    fun login(activity: Activity, mAuthTwitterCallback: TwitterAuthCallback?) {
        this.loginCallback = mAuthTwitterCallback
        SevenPlayTwitterActivity.start(activity)
    }

    fun authorize(activity: Activity, closeCallback: TwitterCloseCallback?) {
        getAuthClient().authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                // Success
                val userName: String = result?.data?.userName ?: ""
                val userId: String = result?.data?.userId.toString() ?: result?.data?.id.toString()
                Log.i("userName", userName)
                Log.i("userId", userId)
                loginCallback?.onSuccess(
                    LoginData(
                        "twitter",
                        userId,
                        nickName = userName
                    )
                )
                // Cleared after one use so a later authorize does not report to a stale caller.
                loginCallback = null
                closeCallback?.close(null)
            }

            override fun failure(exception: TwitterException?) {
                getAuthClient().cancelAuthorize()
                Log.d("TwitterManager", "failure: " + exception?.message)
                closeCallback?.close(exception?.message ?: "")
            }
        })
    }

    /**
     * TwitterAuthClient matches the request code it used itself and ignores results that are not
     * its own.
     */
    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        getAuthClient().onActivityResult(requestCode, resultCode, data)
    }
}
