/*
 * Drives an account-and-password login form. initView binds the two input fields and the login
 * button, keeps the button's selected state tied to whether both fields are filled, and routes
 * clicks to the contact popup, the forget and register callbacks, or a login request. A login
 * posts the account and password to "/login". On success, onLogInUser sends a local finish
 * broadcast, stores the user, passes it as JSON to the SDK's login callback and finishes the host
 * Activity. The owner sets onPolicyAgree, registerAction and forgetAction.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.lxj.xpopup.XPopup

import network.bean.RequestType

import api.RetrofitRequest

import app.account.User
import app.account.AccountUtils

import auth.AuthLoginProvider

import app.network.SuccessListener
import app.network.ErrorListener
import app.network.FailureListener

class AccountV2LoginViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), View.OnClickListener {

    private var btnLogin: TextView? = null
    private var loginPass: EditTextWithDeleteV2? = null
    private var loginAccount: EditTextWithDeleteV2? = null

    /**
     * Only an explicit false stops a login; when this is null, invoke yields null, which is not
     * false, so the request still goes out.
     */
    var onPolicyAgree:(() -> Boolean)? = null
    var registerAction:(() -> Unit)? = null
    var forgetAction:(() -> Unit)? = null

    /**
     * A field that is not yet bound counts as empty, so this returns false until initView has
     * found both views.
     */
    private fun check(): Boolean {
        return (loginPass?.getTextString() ?: "").isNotEmpty() && (loginAccount?.getTextString()
            ?: "").isNotEmpty()
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    /**
     * The response may be null and is then stored and serialized as is; mContext must be an
     * Activity because it is cast and finished as the last step.
     */
    private fun onLogInUser(response: User?) {
        val localBroadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())

        // Receivers registered with the local manager for the "LogInFinishReceiver" action get
        // this intent, and its extra flags that login has finished.
        val i = Intent(
            SevenPlaySDK.getContext(),
            LogInFinishReceiver::class.java
        )

        i.apply {
            action = "LogInFinishReceiver"
            putExtra("LogInFinish", true)
        }

        localBroadcastManager.sendBroadcast(i)
        AccountUtils.setUser(response)
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onLogin() {
        if (onPolicyAgree?.invoke() == false){
            return
        }
        // Both values go as request parameters; a missing field sends an empty string.
        RetrofitRequest.newBuilder(RequestType(User::class.java))
            .setUrl("/login")
            .addParam("user", loginAccount?.getTextString() ?: "")
            .addParam("pass", loginPass?.getTextString() ?: "")
            .setContext(mContext)
            .setSuccessListener(object : SuccessListener<User> {
                override fun onSuccess(response: User?) {
                    onLogInUser(response)
                }
            })
            .setErrorListener(object : ErrorListener {
                // The server answered with an error code; only its message is shown to the user.
                override fun onError(code: Int, msg: String) {
                    ToastUtil.showToastLimited(mContext, msg)
                }
            })
            .setFailureListener(object : FailureListener {
                // No usable response arrived, so a fixed network-interruption hint is shown
                // instead of a server message.
                override fun onFailure() {
                    ToastUtil.showToastLimited(
                        mContext,
                        SevenPlaySDK.getContext()
                            .getString(R.string.str_network_intgerruption_and_check__hint)
                    )
                }
            })
            .build().post()
    }

    private fun showContactSever() {
        XPopup.Builder(mContext)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(ContactSeverPop(mContext))
            .show()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_account_v2_login_view_holder
    }

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.seven_play_pass)
        loginAccount = mContentView?.findViewById(R.id.seven_play_account)
        // Prefill the first saved account when logging in for authorization
        if (mContext is AuthLoginProvider && (mContext as AuthLoginProvider).isAuthLogin) {
            val accountList = AccountUtils.getAccounts()
            if (accountList.isNotEmpty()) {
                // A saved account with a null nick leaves the field empty.
                loginAccount?.setText(accountList[0].nick ?: "")
            }
        }
        // Each field re-runs check on every edit, so the button shows as selected only while both
        // fields have text.
        loginAccount?.setOnAfterTextChanged { btnLogin?.isSelected = check() }
        loginPass?.setOnAfterTextChanged { btnLogin?.isSelected = check() }
        for (id in intArrayOf(
            R.id.contact_sever,
            R.id.ll_forget,
            R.id.ll_register,
            R.id.btn_login
        )) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    /**
     * Keeps the other parameters from the base class and only centers the view and stretches it to
     * full width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.contact_sever->{
                // Debouncing stops rapid repeated taps from stacking several contact popups.
                if (DebouncingUtils.isValid(v)){
                    showContactSever()
                }
            }
            R.id.ll_forget->{
                forgetAction?.invoke()
            }
            R.id.ll_register->{
                registerAction?.invoke()
            }

            R.id.btn_login->{
                // Selection only changes how the button looks and does not block taps, so the
                // filled-fields check is repeated here.
                if (check()){
                    onLogin()
                }
            }
        }
    }
}
