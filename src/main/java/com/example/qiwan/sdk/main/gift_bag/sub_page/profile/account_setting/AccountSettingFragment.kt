/*
 * Lets the user set a new account name and password. When the view is built it fetches the current
 * account info and shows it, with a loading layout in front. If the server says no password is set
 * yet, it shows a popup instead of the save button. Closing that popup either opens the password
 * page or leaves this page. Each time the fragment becomes visible after that popup path, it
 * fetches the info again. The save button checks both inputs are non-empty before it posts them.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_setting

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.PasswordSettingFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import api.RetrofitRequest
import network.bean.RequestType
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener

import org.json.JSONObject

class AccountSettingFragment : GPlayBaseFragment() {
    private var mAccountPri: TextView? = null
    private var mInputAccountNew: EditTextWithDeleteV2? = null
    private var mSettingPassWord: EditTextWithDeleteV2? = null
    private var mKeep: TextView? = null
    private var mLoading: LoadingLayout? = null
    /**
     * Set true only when the server reports no password. Nothing here clears it, so from then on
     * every onSupportVisible fetches the info again.
     */
    private var isFirstRequestWp = false  //判断是否为第一次编辑账户

    /**
     * Becomes non-null the first time the popup is built and is never reset. That blocks a second
     * popup on later fetches.
     */
    private var accountSettingPop: AccountSettingPop? = null
    private var mTitle: String = ""

    companion object {
        /**
         * The title travels in the arguments under "title" and is read back in onCreate, so it
         * survives the fragment being re-created.
         */
        fun newInstance(
            title: String,
        ): AccountSettingFragment {
            val args = Bundle()
            val fragment = AccountSettingFragment()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int =
            R.layout.main_account_setting_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The back control shows the title and closes this fragment when tapped.
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = mTitle
            setOnClickListener {
                pop()
            }
        }
        mLoading = view.findViewById(R.id.mLoading)
        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)
        mKeep = view.findViewById<TextView>(R.id.keep)?.apply {
            setOnClickListener {
                onKeep()
            }
        }
        // The save button stays hidden until onEditPwdInfo confirms a password already exists.
        mKeep?.visibility = View.GONE
        requestWpInfo()
    }

    /**
     * This throws JSONException if the text is not JSON or has no "info" object; requestWpInfo
     * catches it. optString returns "" for a missing "issetPwd", so only an explicit "0" takes the
     * popup path.
     */
    private fun onEditPwdInfo(json: String) {
        val jsonObject = JSONObject(json)
        val infoBean = jsonObject.getJSONObject("info")
        mAccountPri?.setText(infoBean.optString("nick"))
        if (infoBean.optString("issetPwd") == "0") {
            isFirstRequestWp = true
            showPop()
        } else {
            mKeep?.visibility = View.VISIBLE
        }
    }

    /**
     * Reads both inputs, treating a missing view as empty. The account is checked before the
     * password, so with both empty only the account hint appears.
     */
    private fun onKeep() {
        val account: CharSequence = mInputAccountNew?.getTextString() ?: ""
        val pw: CharSequence = mSettingPassWord?.getTextString() ?: ""
        if (account.isEmpty()) {
            ToastUtil.showToastLimited(_mActivity, SevenPlaySDK.getContext().getString(R.string.account_setting_input_account_new))
            return
        }
        if (pw.isEmpty()) {
            ToastUtil.showToastLimited(_mActivity, SevenPlaySDK.getContext().getString(R.string.account_setting_input_pass_word))
            return
        }

        // Posts the new name as "nick" and the password as "pwd". Success shows a toast and leaves
        // the page. A server error shows its message, and a network failure shows the no-network
        // text.
        RetrofitRequest.newBuilder(
                RequestType(String::class.java)
        )
                .setUrl("/editAccount")
                .addParam("pwd", pw)
                .addParam("nick", account)
                .setSuccessListener(object : StringSuccessListener {
                    override fun onSuccess(response: String?) {
                        ToastUtil.showToastLimited(_mActivity, SevenPlaySDK.getContext().getString(R.string.account_setting_succeed))
                        pop()
                    }
                })
                .setErrorListener(object : ErrorListener {
                    override fun onError(code: Int, msg: String) {
                        Log.d("onError", "onError: $msg")
                        ToastUtil.showToastLimited(_mActivity, msg)
                    }
                })
                .setFailureListener(object : FailureListener {
                    override fun onFailure() {
                        ToastUtil.showToastLimited(_mActivity, SevenPlaySDK.getContext().getString(R.string.str_not_network))
                    }
                }).setContext(_mActivity)
                .build().post()
    }

    /**
     * Shows the loading state, then ends in either content or an error state with a message.
     */
    private fun requestWpInfo() {
        mLoading?.showLoading()
        RetrofitRequest.newBuilder(
                RequestType(String::class.java)
        )
                .setUrl("/editPwdInfo")
                .setSuccessListener(object : StringSuccessListener {
                    override fun onSuccess(response: String?) {
                        try {
                            // A null response becomes "", and JSONObject("") throws, so the page
                            // shows the data_exception error.
                            onEditPwdInfo(response?:"")
                            // The content is shown only after parsing succeeds, so a bad response
                            // never shows half-filled views.
                            mLoading?.showContent()
                        }catch (e:Exception){
                            e.printStackTrace()
                            mLoading?.setMErrorText(SevenPlaySDK.getContext().getString(R.string.data_exception))
                            mLoading?.showError()
                        }

                    }
                })
                .setErrorListener(object : ErrorListener {
                    override fun onError(code: Int, msg: String) {
                        Log.d("onError", "onError: $msg")
                        mLoading?.setMErrorText(msg)
                        mLoading?.showError()
                    }
                })
                .setFailureListener(object : FailureListener {
                    override fun onFailure() {
                        mLoading?.setMErrorText(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                        mLoading?.showError()
                    }
                }).build().post()
    }


    private fun showPop() {
        // The guard is needed because each return to this page while isFirstRequestWp is set
        // refetches the info and may call showPop again.
        if (accountSettingPop != null) return
        accountSettingPop = AccountSettingPop(_mActivity)
        val dialog = XPopup.Builder(_mActivity).apply {
            hasStatusBar(false)
            hasNavigationBar(false)
            setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // The popup's tips_pw flag records which button closed it: the password option
                    // leads to the password page, and any other dismissal closes this fragment.
                    if (accountSettingPop != null && accountSettingPop!!.tips_pw) {
                        toPw()
                    } else {
                        pop()
                    }
                }
            })
        }.asCustom(accountSettingPop)

        dialog.show()
    }

    private fun toPw() {
        start(PasswordSettingFragment.newInstance())
    }

    /**
     * The flag starts false, so only after the popup path does becoming visible trigger a new
     * fetch, for example on return from PasswordSettingFragment.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isFirstRequestWp) requestWpInfo()

    }
}
