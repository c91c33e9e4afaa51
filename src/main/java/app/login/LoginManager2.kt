/*
 * Coordinates user login and logout for the SDK from one shared instance. onLogin stores the
 * caller's callback and opens the login screen only when no user is signed in. onLogInCallBack
 * later marks the configurator as logged in and, if a callback is still stored, re-enables the
 * floating icon and passes on the user string. userClear signs out of the third-party channel the
 * user logged in with, clears the stored account, and can notify userLoginExit. Other methods read
 * account state from AccountUtils.
 */
package app.login

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.TwitterManager
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.login.delegate.UserLoginCallback
import com.example.qiwan.sdk.main.login.delegate.UserLoginExit
import app.account.AccountUtils
import app.account.User
import app.tiktok.login.TikTokLoginManager
import app.floating.FloatIconController

class LoginManager2 private constructor() {

    companion object {
        private var instance: LoginManager2? = null
        fun getInstance(): LoginManager2 {
            val manager = instance ?: LoginManager2()
            instance = manager
            return manager
        }
    }

    fun endLogin() {
        loginCallback = null
    }


    /**
     * A signed-out user is sent to login with no callback; a signed-in user opens the user center.
     */
    fun enterUserCenter(mActivity: Activity) {
        if (isLogOut()) {
            onLogin(mActivity, null)
        } else {
            GiftBagV2Activity.entryUserCenter(mActivity)
        }
    }




    fun getUuid(): String {

        return AccountUtils.getUuid()
    }

    fun isLogOut(): Boolean {
        return AccountUtils.needLogin()
    }

    fun loginUserInfo(): User? {
        return AccountUtils.getCurrentUser()
    }

    fun loginUserInfoStr():String{
        // Returns an empty string when signed out, otherwise the current user as JSON.
        if(isLogOut()){
            return  ""
        }else{
            return  GsonUtils.toJson(AccountUtils.getCurrentUser())
        }
    }


    fun logoutLine(){
        LineSdkManager.getInstance().logoutAsync()
    }
    fun logoutTikTok(){

        // Only calls loadUserInfo on the TikTok login manager.
        TikTokLoginManager.getInstance().loadUserInfo()
    }
    fun logoutFacebook(){
        FaceBookSdkManager.getInstance().logOut()
    }




    fun onExitLogin(mActivity: Activity) {
        // Passes false so userLoginExit is not notified.
        userClear(mActivity,false);

    }


    fun onLogInCallBack(userInfoStr: String) {
        // An empty string leaves the login state unchanged, but the callback is still called if
        // one is stored.
        if (userInfoStr.length > 0) {
            SevenPlaySDK.getConfigurator().setLoginState(true)
        }
        // No callback is made after endLogin or after a login started from enterUserCenter, since
        // both leave loginCallback null.
        if (loginCallback != null) {
            FloatIconController.getInstance().enabled = true
            loginCallback?.onLoginSuccess(userInfoStr)
        }
    }

    fun onLogin(mActivity: Activity, mUserLoginCallback: UserLoginCallback?) {
        if (!isLogOut()) {
            ToastUtil.showToastLimited(mActivity, mActivity.getString(R.string.user_log_out_not_yet))
            return
        }
        loginCallback = mUserLoginCallback
        LoginTracker.getInstance().reset()

        UserLoginActivity.launch(mActivity)

    }


    var loginCallback: UserLoginCallback? = null

    var userLoginExit: UserLoginExit? = null


    fun userClear(mActivity: Activity?,withCallback: Boolean = true) {
        FloatIconController.getInstance().onTopActivityChanged(mActivity)
        // Sign out of the third-party channel the current user logged in with
        when (SevenPlaySDK.userEvent().loginUserInfo()?.logInType) {
            "facebook" ->
                logoutFacebook()
            "line" ->
                logoutLine()
            "TikTok" ->
                logoutTikTok()
            "google" ->
                logoutGoogle(mActivity?:SevenPlaySDK.getContext())
            "twitter" ->
                logoutTwitter()
        }

        // The account is cleared after the channel sign-out, even when logInType is null or
        // matches none of the cases.
        AccountUtils.clearUser()

        if(withCallback){
            userLoginExit?.onLoginExit()

        }

    }


    fun logoutTwitter() {
        TwitterManager.getInstance().logout()
    }
    fun logoutGoogle(context: Context) {
        GoogleSdkManager.getInstance().signOut(context)
    }



}
