/*
 * Loads whether the current account already has a password, builds the matching form, and submits
 * a new password. onInitView binds the views, hides the save button and calls requestWpInfo, which
 * posts uid and token to /editPwdInfo while a loading state shows. On success onEditPwdInfo parses
 * the "info" object, creates the PasswordSettingViewHolder inside mPanelView, shows the save
 * button and sets isResetPw. Tapping keep runs sendOver, which checks the fields against isResetPw
 * and posts /editPwd. A successful change clears the user and sends them to the login screen.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.account.AccountUtils
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import api.RetrofitRequest
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.viewholder.PasswordSettingViewHolder
import com.example.qiwan.sdk.main.login.UserLoginActivity
import network.bean.RequestType
import org.json.JSONObject

/**
 * 设置或重置账号密码的页面
 */
class PasswordSettingFragment : GPlayBaseFragment(),ContentViewProxy,
    View.OnClickListener {

    /**
     * Stays null until onEditPwdInfo runs; sendOver reads a null holder as three empty fields.
     */
    private var mSettingViewHolder: PasswordSettingViewHolder? = null

    private var mPanelView: ViewHolderPanelView? = null

    private var mLoading: StateLayout? = null

    private var mNavBack: TextView? = null

    private var keep: TextView? = null

    /**
     * Starts as true and changes only when issetPwd is exactly "1" or "0", so any other value
     * keeps the old-password check in sendOver.
     */
    private var isResetPw = true

    companion object {
        /**
         * The attached Bundle is empty and nothing in this class reads it.
         */
        fun newInstance(): PasswordSettingFragment {
            val fragment = PasswordSettingFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)

        mLoading = view.findViewById(R.id.mLoading)

        mNavBack = view.findViewById(R.id.mNavBack)
        mNavBack?.setOnClickListener(this)

        keep = view.findViewById(R.id.keep)
        keep?.setOnClickListener(this)
        // Hidden so the form cannot be submitted before the info request has built the holder;
        // onEditPwdInfo shows it again.
        keep?.visibility=View.GONE;

        requestWpInfo()
    }

    private fun onEditPwdInfo(response: String) {
        // Throws if the response is not JSON or has no "info" object; requestWpInfo catches this
        // and shows its error state.
        val jsonObject = JSONObject(response)
        val json = jsonObject.getJSONObject("info")
        val nick = json.optString("nick")

        mPanelView?.let {
            mSettingViewHolder = PasswordSettingViewHolder(_mActivity, it).also { holder ->
                holder.setOnAccountTxt(nick)
            }
            // The holder is put in reset mode only when issetPwd is "1".
            mSettingViewHolder?.setOnResetPw("1" == json.optString("issetPwd"))
            mSettingViewHolder?.addToParent(this)
        }

        // Reached only if parsing above did not throw, so after a bad response the button stays
        // hidden.
        keep?.visibility=View.VISIBLE;

        val issetPwd = json.optString("issetPwd")
        // For example, issetPwd "1" gives the reset title and requires the old password, while "0"
        // gives the set title and allows an empty old password.
        if ("1" == issetPwd) {// 重置密码
            mNavBack?.text = _mActivity.getString(R.string.pw_reset)
            isResetPw = true
        } else if ("0" == issetPwd) {// 设置密码
            mNavBack?.text = _mActivity.getString(R.string.pw_set)
            isResetPw = false
        }
    }

    private fun onEnterLogin() {
        ToastUtil.showToastLimited(
            _mActivity,
            SevenPlaySDK.getContext().getString(R.string.m_log_in_again)
        )
        // The local user is cleared before the login screen opens, and the activity is then
        // finished, which closes this page.
        SevenPlaySDK.userEvent().userClear(_mActivity)
        UserLoginActivity.openAuthLogin(_mActivity)
        _mActivity.finish()
    }

    private fun requestWpInfo() {
        // The loading view covers the page until one of the three callbacks swaps it for content
        // or an error.
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
        RetrofitRequest.newBuilder(RequestType(String::class.java))
            .setUrl("/editPwdInfo")
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .setCallback(object : StringSuccessListener {
                override fun onSuccess(datas: String?) {
                    try {
                        // A null body becomes an empty string, which JSONObject rejects, so it
                        // ends in the catch below.
                        onEditPwdInfo(datas ?: "")
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception thrown while building the form shows this fixed message
                        // instead of the content.
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }
            })
            .setErrorListener(object : ErrorListener{
                // The server's message is shown as the error text.
                override fun onError(code:Int, msg:String) {
                    Log.d("onError","onError: "+msg)
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }
            })
            .setFailureListener(object :FailureListener{
                override fun onFailure() {
                    // This callback has no message of its own, so the no-network string is shown.
                    mLoading?.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            })
            .build()
            .post()
    }

    private fun sendOver() {
        // Missing holder or fields become empty strings, so the checks below still apply.
        val newPw = mSettingViewHolder?.getNewPw() ?: ""
        val confirmPw = mSettingViewHolder?.getConfirmPw() ?: ""
        val primaryPw = mSettingViewHolder?.getPrimaryPw() ?: ""

        if (newPw.isEmpty()) {
            ToastUtil.showToastLimited(_mActivity, _mActivity.getString(R.string.pwd_setting_input_pwd))
            return
        }
        // The old password is required only in reset mode; with isResetPw false, an empty old_pass
        // is sent.
        if (primaryPw.isEmpty() && isResetPw) {
            ToastUtil.showToastLimited(_mActivity, _mActivity.getString(R.string.pwd_setting_input_pri_pwd))
            return
        }
        // Checked after the emptiness tests, so "abc" against "abd" stops here with a mismatch
        // message.
        if (newPw != confirmPw) {
            ToastUtil.showToastLimited(_mActivity, _mActivity.getString(R.string.pwd_setting_pri_eq_new))
            return
        }

        RetrofitRequest.newBuilder(RequestType(String::class.java))
            .setUrl("/editPwd")
            .addParam("old_pass", primaryPw)
            .addParam("new_pass", newPw)
            .addParam("q_pass", confirmPw)
            .setCallback(object : StringSuccessListener {
                // The response body is ignored; any success forces a new login.
                override fun onSuccess(datas: String?) {
                    onEnterLogin()
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code:Int, msg:String) {
                    Log.d("onError","onError: "+msg)
                    // Errors only show a toast, and the form keeps its input.
                    ToastUtil.showToastLimited(_mActivity, msg)
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    ToastUtil.showToastLimited(_mActivity, _mActivity.getString(R.string.str_not_network))
                }
            })
            .setContext(_mActivity)
            .build()
            .post()
    }

    /**
     * These overrides all call ContentViewProxy's own implementation through
     * super<ContentViewProxy>.
     */
    override fun addToParent(proxy: ContentViewProxy?) {
        super<ContentViewProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewHolderContentView?) {
        super<ContentViewProxy>.addToParent(view)
    }

    override fun removeFromParent() {
        super<ContentViewProxy>.removeFromParent()
    }

    override fun removeAllFromParent() {
        super<ContentViewProxy>.removeAllFromParent()
    }

    override fun onReViews() {
        super<ContentViewProxy>.onReViews()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ContentViewProxy>.onStateChanged(source, event)
    }

    override fun getLayoutId() = R.layout.main_password_setting_fragment

    /**
     * Back pops this fragment, keep submits, and clicks on any other view do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.keep -> sendOver()
        }
    }
}
