/*
 * Drives Facebook login and turns its result into LoginData for the caller. launchLogin registers
 * a launcher on the caller's activity and starts FaceBookLogInDelegateActivity. That activity
 * calls registerCallback and then logIn, and forwards the SDK result into callbackManager. On
 * success, a Graph "me" request fetches the profile and buildUser passes LoginData to the
 * callback. The delegate returns that data; LoginContract passes it on, and onLoginResult releases
 * the launcher and calls the caller's lambda.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import app.login2.LoginData
import org.json.JSONException
import org.json.JSONObject

/**
 * Held as one shared instance by getInstance, so the delegate activity registers its callback and
 * forwards onActivityResult through the same CallbackManager.
 */
class FaceBookSdkManager {
    /**
     * One CallbackManager for the instance's lifetime; registerCallback binds it to LoginManager,
     * and the delegate activity feeds results into it.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Non-null only between launchLogin and onLoginResult.
     */
    private var authLauncher: ActivityResultLauncher<String>? = null

    init {
        // Runs once, when getInstance first builds the instance, so the SDK is initialised before
        // any LoginManager call made through it.
        FacebookSdk.sdkInitialize(SevenPlaySDK.getContext())
    }

    /**
     * Any input other than user_auth launches an empty Intent. A non-OK result becomes an empty
     * Intent instead of null, which carries no LoginData, so onLoginResult then calls nothing.
     */
    inner class LoginContract : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String) =
            if (input == FaceBookLogInDelegateActivity.user_auth) {
                FaceBookLogInDelegateActivity.createLoginIntent(context)
            } else {
                Intent()
            }

        override fun parseResult(resultCode: Int, intent: Intent?) =
            if (resultCode != Activity.RESULT_OK) {
                Intent()
            } else {
                intent
            }
    }

    fun logOut() {
        LoginManager.getInstance().logOut()
    }

    fun unregisterLauncher() {
        authLauncher?.unregister()
        authLauncher = null
    }

    fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

    /**
     * Each call registers a new FacebookCallback on the same callbackManager. With a null
     * callBack, results are dropped after logging.
     */
    fun registerCallback(callBack: LoginCallback?) {
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    Log.d("FaceBookSdkManager", "onSuccess")
                    // Success is not reported at once: the callback runs later, when the
                    // asynchronous Graph response arrives. The response status is not checked, so
                    // a missing obj just yields an empty id and name.
                    GraphRequest.newMeRequest(result.accessToken) { obj, response ->
                        buildUser(callBack, obj, response)
                    }.apply {
                        parameters = bundleOf("fields" to "picture,name,id,email,permissions")
                    }.executeAsync()
                }


                override fun onCancel() {
                    callBack?.onCancel()
                }

                override fun onError(error: FacebookException) {
                    if (error is FacebookAuthorizationException) {
                        Log.d("FaceBookSdkManager", error.toString())
                        // After an authorization error, a still-present access token is cleared by
                        // logging out.
                        AccessToken.getCurrentAccessToken()?.apply {
                            LoginManager.getInstance().logOut()
                        }
                    }
                    // The error message is expected to be JSON with errorMessage and errorCode
                    try {
                        // A null message becomes "", which JSONObject rejects, so the catch
                        // reports onError(""). Example: {"errorMessage":"denied","errorCode":5}
                        // gives "denied(5)"; missing fields fall back to "" and 0.
                        val original = error.message ?: ""
                        val jsonObject = JSONObject(original)
                        val errorMessage = jsonObject.optString("errorMessage")
                        val errorCode = jsonObject.optInt("errorCode")
                        Log.d("FaceBookSdkManager", errorCode.toString())
                        callBack?.onError("${errorMessage}(${errorCode})")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callBack?.onError("")
                    }
                }
            })
    }

    /**
     * Does nothing without a callback; the GraphResponse and the third LoginData argument are not
     * used.
     */
    private fun buildUser(callBack: LoginCallback?, obj: JSONObject?, response: GraphResponse?) {
        if (callBack != null) {
            val id = obj?.optString("id") ?: ""
            val name = obj?.optString("name") ?: ""
            callBack.onSuccess(LoginData("facebook", id, null, name))
        }
    }


    /**
     * Asks for public_profile and email; the outcome arrives through the given activity's
     * onActivityResult.
     */
    fun logIn(context: Activity){
        LoginManager.getInstance()
            .logInWithReadPermissions(context, listOf("public_profile", "email"))
    }

    /**
     * Throws ClassCastException if mContext is not an AppCompatActivity.
     */
    fun launchLogin(mContext: Context, result: (LoginData) -> Unit) {
        (mContext as AppCompatActivity).run {
            // Registered under the key "FaceBookSdkManager" on this activity at each login (a
            // launcher left from an earlier one may belong to an activity that is gone) until
            // onLoginResult unregisters it.
            unregisterLauncher()
            authLauncher =
            activityResultRegistry.register("FaceBookSdkManager", LoginContract()) {
                this@FaceBookSdkManager.onLoginResult(it, result)
            }
            authLauncher?.launch(FaceBookLogInDelegateActivity.user_auth)
        }
    }

    /**
     * Unregistering first releases the launcher on every outcome. A null intent, or an extra that
     * is not LoginData, ends here without calling result.
     */
    fun onLoginResult(mIntent: Intent?, result: (LoginData) -> Unit) {
        unregisterLauncher()
        val intent = mIntent ?: return
        val loginData = intent.getSerializableExtra(FaceBookLogInDelegateActivity.paramResKey)
        if (loginData is LoginData) {
            result(loginData)
        }
    }


    companion object {
        private var instance: FaceBookSdkManager? = null

        /**
         * The first call creates and stores the instance; later calls return that same one.
         */
        fun getInstance(): FaceBookSdkManager {
            return instance ?: FaceBookSdkManager().apply {
                instance = this
            }
        }
    }

}
