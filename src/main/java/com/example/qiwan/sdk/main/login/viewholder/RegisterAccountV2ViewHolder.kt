/*
 * A registration screen built as a view holder: initView binds the account, password,
 * confirm-password fields and the agreement checkbox, and sends clicks to onClick. onRegister
 * checks the agreement, then the inputs, and posts them with an invite code to the register
 * endpoint. On success onLogInUser broadcasts login completion, stores the user, passes it as JSON
 * to the SDK's user event callback and calls removeAllFromParent. The checked state given to
 * onDealInit is copied into the checkbox in initView and reported back through its callback when
 * removeFromParent runs.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import api.RetrofitRequest
import app.account.AccountUtils
import app.account.User
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import app.url.UrlBuilder
import network.bean.RequestType
import upload.InviteCodeReader

class RegisterAccountV2ViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), View.OnClickListener {

    /**
     * Plays the exit animation on the previous holder's content and the enter animation on this
     * one, skipping either step when its view is null.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.let {
            AnimUtils.exitAnim(it)
        }
        mContentView?.let {
            AnimUtils.enterAnim(it)
        }
    }

    private var mAccountTv: EditTextWithDeleteV2? = null
    private var mPassTv: EditTextWithDeleteV2? = null
    private var mConfirmPassTv: EditTextWithDeleteV2? = null
    private var mCheckbox: CheckBox? = null
    /**
     * Starting agreement state from onDealInit; also the fallback reported in removeFromParent
     * when the checkbox was not found.
     */
    private var isCheckBoxChecked = false
    /**
     * Receives the agreement checked state when this screen is removed, so the caller can keep its
     * own copy in sync.
     */
    private var onDealChange: ((Boolean) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.main_register_account_v2_view_holder

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.seven_play_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.seven_play_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mCheckbox?.isChecked = isCheckBoxChecked
        // Each id gets this holder as its click listener; an id missing from the layout is skipped
        // by the safe call.
        val clickView = arrayOf(
                R.id.seven_play_page_back,
                R.id.seven_play_login,
                R.id.btn_tip,
                R.id.tv_server,
                R.id.tv_policy
        )
        clickView.forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_page_back -> removeFromParent()
            R.id.seven_play_login -> onRegister()
            // The agreement links are debounced so a quick double tap does not stack two web view
            // holders; back and register are not debounced. btn_tip and tv_policy both open the
            // policy page.
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) {
                onServer()
            }
            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    private fun onRegister() {
        val name = mAccountTv?.getTextString() ?: ""
        val pass = mPassTv?.getTextString() ?: ""
        val confirmPass = mConfirmPassTv?.getTextString() ?: ""
        // When the layout has no checkbox, the agreement check is skipped.
        if (mCheckbox != null) {
            if (!mCheckbox!!.isChecked) {
                Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
                return
            }
        }
        // Checks run in order: agreement, then empty name or password, then mismatch. With name
        // "a", pass "x" and confirm "y", the unequal hint shows. An empty confirm field with a
        // non-empty password fails the equality check.
        if (name.isNotEmpty() && pass.isNotEmpty()) {
            if (confirmPass != pass) {
                ToastUtil.showToastLimited(mContext, SevenPlaySDK.getContext().getString(R.string.str_password_unequal_hint))
                return
            }
        } else {
            ToastUtil.showToastLimited(mContext, SevenPlaySDK.getContext().getString(R.string.str_name_or_password_not_null_hint))
            return
        }
        // A null invite code is sent as an empty string.
        val inv: String = InviteCodeReader.getInviteCode(mContext)?:""

        // The response is parsed as User and passed to onLogInUser. Server-side errors show the
        // server's message, and network failures show a generic connection toast.
        RetrofitRequest.newBuilder(RequestType(User::class.java))
                .setUrl("/register")
                .addParam("user", name)
                .addParam("pass", pass)
                .addParam("verify", confirmPass)
                .addParam("inv", inv)
                .setSuccessListener(SuccessListener<User> { onLogInUser(it) })
                .setErrorListener(ErrorListener { _, msg ->
                    ToastUtil.showToastLimited(SevenPlaySDK.getContext(), msg)
                })
                .setFailureListener(FailureListener {
                    ToastUtil.showToastLimited(SevenPlaySDK.getContext(), SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception))
                })
                .build().post()
    }

    private fun onLogInUser(response: User?) {
        val broadcastManager = LocalBroadcastManager.getInstance(
                SevenPlaySDK.getContext())
        val intent = Intent(
                SevenPlaySDK.getContext(),
                LogInFinishReceiver::class.java)
        // Local broadcasts are delivered by matching registered filters, so receivers listening
        // for login completion are reached through this action string.
        intent.action = "LogInFinishReceiver"
        intent.putExtra("LogInFinish", true)
        broadcastManager.sendBroadcast(intent)
        // The stored user is the same object that is serialized for the SDK login callback below.
        AccountUtils.setUser(response)
        ToastUtil.showToastLimited(mContext, SevenPlaySDK.getContext().getString(R.string.str_register_success))
        SevenPlaySDK.userEvent()
                .onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Reports the live checkbox state, or the initial state if the checkbox was never found.
        onDealChange?.invoke(mCheckbox?.isChecked ?: isCheckBoxChecked)
    }

    /**
     * 协议
     */
    private fun onPolicy() {
        // Opens the policy page in a web view holder added over this content and titled with the
        // app name.
        SevenPlayV2WebViewViewHolder(mContext, mParentView)
                .setWebUrl(UrlBuilder.policyUrl())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    /**
     * 服务协议
     */
    private fun onServer() {
        SevenPlayV2WebViewViewHolder(mContext, mParentView)
                .setWebUrl(UrlBuilder.serviceUrl())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun onDealInit(isCheckBoxChecked: Boolean, onDealChange: ((Boolean) -> Unit)?): RegisterAccountV2ViewHolder {
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this
    }

}
