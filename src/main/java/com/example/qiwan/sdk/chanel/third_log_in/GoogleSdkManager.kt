/*
 * Runs Google sign-in through the activity result API and reports the account as LoginData.
 * launchSignIn registers a SignInResult launcher on the caller's activity and launches it. The
 * contract's createIntent builds the sign-in intent from a lazily created GoogleSignInClient.
 * onSignInResult releases the launcher and parses the returned intent. It turns failures into
 * toasts instead of rethrowing them. signOut shares the same client field and clears it, so the
 * next sign-in builds a fresh client.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import app.login2.LoginData

class GoogleSdkManager {
    /**
     * Created lazily by getSignInIntent or signOut; signOut sets it back to null.
     */
    private var signInClient: GoogleSignInClient? = null
    private var signInLauncher: ActivityResultLauncher<String>? = null

    inner class SignInResult : ActivityResultContract<String, Intent?>() {
        /**
         * Any other input, or no client, launches an empty Intent.
         */
        override fun createIntent(context: Context, input: String) =
            if (input == "GoogleSdkManager") {
                getSignInIntent(context) ?: Intent()
            } else {
                Intent()
            }

        /**
         * A non-OK result becomes an empty Intent that carries no account, and the resulting
         * failure is handled by the catch in onSignInResult.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) =
            if (resultCode != Activity.RESULT_OK) {
                Intent()
            } else {
                intent
            }
    }

    fun signOut(mContext: Context) {
        // Builds a client just to sign out when none exists, then drops it.
        signInClient ?: run {
            signInClient = getSignInClient(mContext)
        }
        signInClient?.signOut()
        signInClient = null
    }

    fun unregisterLauncher() {
        signInLauncher?.unregister()
        signInLauncher = null
    }

    private fun handleSignInResult(mIntent: Intent?, result: (LoginData) -> Unit) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(mIntent)
        // Throws ApiException when the task failed, so result is not called and the exception
        // reaches onSignInResult.
        val account = task.getResult(ApiException::class.java)
        // A missing id or display name becomes "".
        val data = LoginData(
            "google",
            account.id ?: "",
            null,
            account.displayName ?: ""
        )
        result(data)
    }


    fun launchSignIn(mContext: Context, result: (LoginData) -> Unit) {
        (mContext as AppCompatActivity).run {
            // Registered under the key "GoogleSdkManager" on this activity at each sign-in (a
            // launcher left from an earlier one may belong to an activity that is gone) until
            // onSignInResult unregisters it. The launch input must be the same string for the
            // contract to build the sign-in intent.
            unregisterLauncher()
            signInLauncher =
                activityResultRegistry.register(
                    "GoogleSdkManager",
                    SignInResult(),
                    { this@GoogleSdkManager.onSignInResult(it, result) })
            signInLauncher?.launch("GoogleSdkManager")
        }
    }

    private fun getSignInIntent(mContext: Context): Intent? {
        if (signInClient == null) {
            signInClient = getSignInClient(mContext)
        }
        return signInClient?.signInIntent
    }

    fun onSignInResult(mIntent: Intent?, result: (LoginData) -> Unit) {
        unregisterLauncher()
        // Every exception is caught, but only an ApiException shows a toast. Other exceptions are
        // printed and nothing else happens. Any status code other than 7 is appended after "failed
        // code=".
        try {
            handleSignInResult(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            // Status code 7 is a network error
            if (e is ApiException) {
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(), if (e.statusCode == 7) {
                        "${SevenPlaySDK.getContext().getString(R.string.login_auth_failure)}\n${SevenPlaySDK.getContext().getString(R.string.str_not_network)}"
                    } else {
                        "${SevenPlaySDK.getContext().getString(R.string.login_auth_failure)}failed code=${e.statusCode}"
                    }
                )
            }
        }
    }

    /**
     * Requests the id and email on top of the default sign-in options and builds a new client on
     * every call.
     */
    fun getSignInClient(mContext: Context): GoogleSignInClient {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .build()
        return GoogleSignIn.getClient(mContext, gso)
    }


    companion object {
        private var instance: GoogleSdkManager? = null

        /**
         * Created on first call and reused afterwards.
         */
        fun getInstance(): GoogleSdkManager {
            return instance ?: GoogleSdkManager().apply {
                instance = this
            }
        }
    }
}
