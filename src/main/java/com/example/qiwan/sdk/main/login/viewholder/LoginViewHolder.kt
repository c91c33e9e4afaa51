/*
 * Drives the SDK login screen: it inflates the layout, hides social or guest buttons according to
 * the game configuration, and sends each button press through a consent gate before starting a
 * sign-in. Every third-party SDK (Google, Facebook, Twitter, LINE, TikTok) hands its LoginData to
 * onSuccessData, which posts it to "/loginthird"; the guest path posts to "/tourist". Both
 * requests end in onLogInUser, which broadcasts completion, stores the user, reports it to the SDK
 * callback and finishes the hosting Activity. A RadioGroup picks between the mobile and account
 * forms, and showLayer keeps a ViewSwitcher in step with it by tracking the shown index in
 * showIndex. The shared agreement checkbox is read by this class, by both sub-form holders through
 * onPolicyAgree, and is synced with the register and fast-login dialogs.
 */
package com.example.qiwan.sdk.main.login.viewholder

import app.account.AccountUtils
import app.account.User
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResultLauncher
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.RetrofitRequest
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.TwitterManager
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.FastLoginDialog
import com.example.qiwan.sdk.main.login.LoginAlertDialog
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import app.login2.LoginData
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import network.bean.RequestType
import app.tiktok.login.TikTokLoginManager
import app.login.LoginTracker
import upload.InviteCodeReader
import app.url.UrlBuilder

class LoginViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var mCheckbox: CheckBox? = null
    private var mLogin: RadioGroup? = null
    private var mViewSwitcher: ViewSwitcher? = null
    /**
     * Index of the ViewSwitcher child currently shown; showLayer compares it with the checked
     * radio position to choose a one-step animation or a direct jump, and it starts at 0 to match
     * the switcher's first child.
     */
    private var showIndex = 0

    /**
     * Only touched by onUnRegisterForSignInResult, which releases it when this holder is removed.
     */
    private var mIdGameInSignInResult: ActivityResultLauncher<String>? = null

    private var mMobileLogin: MobileV2LoginViewHolder?=null
    private var mAccount: AccountV2LoginViewHolder?=null
    /**
     * Hidden once a login succeeds, before the Activity is finished.
     */
    private var mLoginFl: FrameLayout? = null


    /**
     * mContext must be an Activity here, or the cast throws ClassCastException; the received token
     * is handled like every other third-party result.
     */
    private fun enterTiktok(){
        TikTokLoginManager.getInstance().authorize(mContext as Activity,object :TikTokLoginManager.TokenCallback{
            override fun onTokenReceived(loginData: LoginData) {
                onSuccessData(loginData)
            }

        })
    }

    /**
     * Buttons hidden when LoginTracker reports third-party login as hidden; Google and TikTok are
     * not in this list and stay visible in that case.
     */
    private fun thirdPartyLoginIds():ArrayList<Int> = arrayListOf(R.id.seven_play_facebook,R.id.seven_play_twitter,R.id.seven_play_line)

    /**
     * Guest entry hidden when the game config does not allow tourists.
     */
    private fun touristLoginIds():ArrayList<Int> = arrayListOf(R.id.tv_other_login)


    private fun initListener() {
        val config = SevenPlaySDK.getConfigurator().gameConfig
        // A missing game config counts as tourists not allowed.
        val touristAllowed = config?.isTourist()?:false
        val ids = intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.seven_play_google,
            R.id.seven_play_facebook,
            R.id.seven_play_twitter,
            R.id.seven_play_line,
            R.id.seven_play_tiktok,
        )
        // Each id gets this class as click listener even if it is then hidden; ids absent from the
        // layout are skipped by the null-safe calls.
        for (id in ids) {
            val v: View? = mContentView?.findViewById(id)
            v?.setOnClickListener(this)
            if(LoginTracker.getInstance().isThirdPartyHidden() && thirdPartyLoginIds().contains(id)){
                v?.visibility = View.GONE
            }
            if(!touristAllowed && touristLoginIds().contains(id)){
                v?.visibility = View.GONE
            }
        }
    }

    /**********************************  Check first !!!  */
    private fun onBeforeLogin(ignoreCheck:Boolean = false, callback: (() -> Unit)?) {
        // A layout without the checkbox leaves mCheckbox null, which counts as agreed.
        if (mCheckbox != null && !mCheckbox!!.isChecked && !ignoreCheck) {
            ToastUtil.showToastLimited(
                SevenPlaySDK.getContext(),
                SevenPlaySDK.getContext().resources.getString(R.string.tip)
            )
            return
        }
        if (SevenPlaySDK.getConfigurator().needPolicy()) {
            val dialog = LoginAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        if (dialog.isAgree) {
                            // Clearing the flag means later calls skip the dialog and invoke the
                            // callback directly.
                            SevenPlaySDK.getConfigurator().setNeedPolicy(false)
                            callback?.invoke()
                        }

                    }
                })
                .hasBlurBg(true)
                .asCustom(dialog)
                .show()
            return
        }
        callback?.invoke()
    }

    private fun onFacebookLogIn(){
        FaceBookSdkManager.getInstance().launchLogin(mContext) {
            onSuccessData(it)
        }

    }
    /**
     * Opens the password-reset holder on top of this screen's content view.
     */
    private fun onForget() {
        val holder = ForgetPassWordV2ViewHolder(mContext, mParentView)
        holder.addToParent(mContentView)
    }



    private fun onLineLogIn(){
        LineSdkManager.getInstance().signIn(mContext){
            onSuccessData(it)
        }
    }
    /**
     * Completion path shared by guest and third-party login; response may be null and is passed on
     * unchanged. The steps run in order: broadcast, store user, toast, hide the login frame,
     * report JSON to the SDK callback, then finish the Activity, which again requires mContext to
     * be an Activity.
     */
    private fun onLogInUser(response:User ?) {
        LocalBroadcastManager.getInstance(SevenPlaySDK.getContext()).sendBroadcast(
            Intent(SevenPlaySDK.getContext(), LogInFinishReceiver::class.java).also {
                // Receivers listen for this action and read the LogInFinish extra, which is always
                // true here.
                it.action = "LogInFinishReceiver"
                it.putExtra("LogInFinish", true)
            }
        )
        AccountUtils.setUser(response)
        // 登录成功
        ToastUtil.showToastLimited(mContext, mContext.getString(R.string.str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        //调起登录成功回传
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onPolicy() {
        val holder = SevenPlayV2WebViewViewHolder(mContext, mParentView)
        holder.setWebUrl(UrlBuilder.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * Hands the current checkbox state to the register holder, and the callback writes its state
     * back so agreement stays in sync between both screens.
     */
    private fun onRegister() {
        val holder = RegisterAccountV2ViewHolder(mContext, mParentView)
        holder.onDealInit(mCheckbox?.isChecked ?:false){
            mCheckbox?.isChecked = it
        }
            .addToParent(mContentView)
    }

    private fun onServer() {
        val holder = SevenPlayV2WebViewViewHolder(mContext, mParentView)
        holder.setWebUrl(UrlBuilder.serviceUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }



    /**
     * Repeats the checkbox test with a long Toast; when reached through onBeforeLogin the box is
     * already checked, so this normally passes.
     */
    private fun onSignByGoogle(id:Int) {
        if (mCheckbox != null && !mCheckbox!!.isChecked) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.tip),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        GoogleSdkManager.getInstance().launchSignIn(mContext){
            onSuccessData(it)
        }

    }
    /**
     * Single server exchange for every social SDK: sends the invite code (empty string if none),
     * the open id, the login type and the nickname. On success the login type is copied onto the
     * returned user before completion; server errors show their message and network failures show
     * a generic message, leaving the screen open in both cases.
     */
    private fun onSuccessData(loginData: LoginData) {
        RetrofitRequest.newBuilder(RequestType(User::class.java))
            .setUrl("/loginthird")
            .addParam("inv", InviteCodeReader.getInviteCode(mContext) ?: "")
            .addParam("openid_login_type", loginData.openId)
            .addParam("login_type", loginData.type)
            .addParam("nickname", loginData.nickName)
            .setContext(mContext)
            .setSuccessListener(object : SuccessListener<User> {
                override fun onSuccess(response: User?) {
                    response?.logInType = loginData.type
                    onLogInUser(response)
                }
            }).setErrorListener(object :ErrorListener{
                override fun onError(code: Int, msg: String) {
                    ToastUtil.showToastLimited(SevenPlaySDK.getContext(), msg)
                }
            }).setFailureListener(object :FailureListener{
                override fun onFailure() {
                    ToastUtil.showToastLimited(
                        SevenPlaySDK.getContext(),
                        SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .build().post()
    }
    private fun onTwitterLogIn(){
        TwitterManager.getInstance().login(mContext as Activity,object :TwitterManager.TwitterAuthCallback{
            override fun onSuccess(mLoginData: LoginData) {
                onSuccessData(mLoginData)
            }

        })
    }

    /**
     * Unregisters the launcher and clears it, so a second call does nothing.
     */
    private fun onUnRegisterForSignInResult() {
        ///注销注册的监听
        mIdGameInSignInResult?.unregister()
        mIdGameInSignInResult = null
    }

    private fun logInByBoxLogin(errorCode: Int) {
    }

    /**
     * Seeds the fast-login dialog with the current checkbox state and copies it back on dismiss.
     * The two flags are tested independently: quick login starts guest login, and account login
     * checks the account radio, which fires onCheckedChanged and so switches the layer.
     */
    private fun showFastLoginDialog() {
        val dialog = FastLoginDialog(mContext)
        dialog.isCheckBoxChecked = mCheckbox?.isChecked ?:false
        XPopup.Builder(mContext)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    mCheckbox?.isChecked = dialog.isCheckBoxChecked
                    if (dialog.isQuicklyLogin) {
                        touristLogin()
                    }
                    if (dialog.isAccountLogin) {
                        mLogin?.check(R.id.seven_play_account_login_btn)
                    }
                }
            }).shadowBgColor(0).asCustom(dialog).show()
    }

    /**
     * Finds the child position of the first checked RadioButton in the group, defaulting to 0 when
     * none is checked. Non-RadioButton children still count toward the position, so switcher
     * children must appear in the same order as the group's children. Example: showIndex 0 and
     * index 1 gives showNext; index 2 gives displayedChild = 2 without a step animation.
     */
    private fun showLayer() {
        var index = 0
        (mLogin ?: return).apply {
            val count = childCount
            if (count > 0) {
                var i = 0
                // Walks positions 0 to count-1; the early break keeps the first checked button.
                while (true) {
                    val childIndex = i++
                    val v = getChildAt(childIndex)
                    if (v is RadioButton) {
                        if (v.isChecked) {
                            index = childIndex
                            break
                        }
                    }
                    if (i >= count) {
                        break
                    }
                }
            }
        }

        when (index - showIndex) {
            0 -> {}
            1 -> {
                mViewSwitcher?.showNext()
            }
            -1 -> {
                mViewSwitcher?.showPrevious()
            }
            else -> {
                mViewSwitcher?.displayedChild = index
            }
        }
        // Recorded so the next call computes its step from the layer now on screen.
        showIndex = index
    }

    /**
     * Guest login sends only the invite code; consent is handled by the caller, as it is reached
     * from the fast-login dialog after onBeforeLogin.
     */
    private fun touristLogin() {
        RetrofitRequest.newBuilder(RequestType(User::class.java))
            .setUrl("/tourist")
            .addParam("inv", InviteCodeReader.getInviteCode(mContext) ?: "")
            .setContext(mContext)
            .setSuccessListener(object : SuccessListener<User> {
                override fun onSuccess(response: User?) {
                    onLogInUser(response)
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    ToastUtil.showToastLimited(SevenPlaySDK.getContext(), msg)
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    ToastUtil.showToastLimited(
                        SevenPlaySDK.getContext(),
                        SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .build().post()

    }


    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_login
    }

    /**
     * Views are looked up first because initListener, the sub holders and showLayer all read them.
     * The checked-change listener is attached last, so the initial showLayer sync does not also
     * clear the sub forms.
     */
    override fun initView() {
        mLogin = mContentView?.findViewById(R.id.seven_play_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.seven_play_login_fl)
        initListener()
        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.also {
            mMobileLogin = MobileV2LoginViewHolder(mContext,it)
            // The lambda yields true only when the shared checkbox is checked and shows the tip
            // toast when it is not, letting the mobile form enforce the same agreement.
            mMobileLogin?.onPolicyAgree = {
                (mCheckbox?.isChecked == true).also {
                    if(!it){
                        ToastUtil.showToastLimited(
                            mContext, mContext.getString(R.string.tip)
                        )
                    }
                }
            }
            mMobileLogin?.addToParent(this)
        }
        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.also {
            mAccount = AccountV2LoginViewHolder(mContext,it)
            mAccount?.addToParent(this)
            // Same agreement rule as the mobile form, applied to account login.
            mAccount?.onPolicyAgree = {
                (mCheckbox?.isChecked == true).also {
                    if(!it){
                        ToastUtil.showToastLimited(
                            mContext, mContext.getString(R.string.tip)
                        )
                    }
                }
            }
            // Register and forgot-password requests from the account form open their holders over
            // this screen.
            mAccount?.registerAction = {
                onRegister()
            }
            mAccount?.forgetAction = {
                onForget()
            }
        }
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    /**
     * Fills the parent and centres the content.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Changing tabs switches the layer and then clears both forms, so input typed in one form does
     * not stay after switching.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    /**
     * Social buttons all pass through onBeforeLogin; the guest entry passes ignoreCheck because
     * the fast-login dialog carries its own checkbox state, which is copied back on dismiss.
     * Web-page buttons are debounced instead, and btn_tip and tv_policy both open the policy page.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_other_login -> {
                onBeforeLogin(true){
                    showFastLoginDialog()
                }

            }
            R.id.btn_tip -> if (DebouncingUtils.isValid(view)) {
                onPolicy()
            }

            R.id.seven_play_google -> {
                onBeforeLogin{
                    onSignByGoogle(view.id)
                }

            }
            R.id.tv_server -> if (DebouncingUtils.isValid(view)) {
                onServer()
            }

            R.id.tv_policy -> if (DebouncingUtils.isValid(view)) {
                onPolicy()
            }
            R.id.seven_play_facebook ->{
                onBeforeLogin {
                    onFacebookLogIn()
                }
            }
            R.id.seven_play_twitter ->{
                onBeforeLogin {
                    onTwitterLogIn()
                }
            }
            R.id.seven_play_line ->{
                onBeforeLogin {
                    onLineLogIn()
                }
            }
            R.id.seven_play_tiktok ->{
                onBeforeLogin {
                    enterTiktok()
                }
            }
        }
    }

    /**
     * Both removal paths release the sign-in launcher after the base class detaches the views.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }
}
