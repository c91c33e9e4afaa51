/*
 * Shows a screen that lists third-party account link options and FAQ entries, loaded from the
 * account list endpoint when the fragment is lazily initialized. Tapping an option signs in with
 * the matching provider and then posts a bind or unbind request, or opens a mobile-binding popup.
 * Each completed change reloads the list, so icons and link state come from the server again. The
 * two grid adapters are created in onInitView and filled by fillData through nullable references,
 * so data that arrives before the view is set up is dropped without error.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import api.RetrofitRequest
import app.account.AccountUtils
import app.adapter.BaseListAdapter
import app.adapter.ViewHelper
import app.data.account.AccountBandData
import app.data.account.AccountBandItem
import app.data.account.QuestionItem
import app.login2.LoginData
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import app.network.SuccessListener
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qi.wan.game.xy_365_base.widgets.xview.XGridLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.TwitterManager
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import network.bean.RequestType

/**
 * onClick handles only the back button; list item taps go through listeners set inside each
 * adapter's bindView.
 */
class AccountBandSettingFragment : GPlayBaseFragment(), View.OnClickListener {

    /**
     * Grid of link options; fillData sets its item limit to the number of options received.
     */
    private var funList: XGridLayout? = null
    private var funListAdapter: BaseListAdapter<AccountBandItem>? = null

    private var questionList: XGridLayout? = null
    private var questionListAdapter: BaseListAdapter<QuestionItem>? = null

    /**
     * Switched to loading at the start of requestBandSetting, then to content or error when the
     * request finishes.
     */
    private var mLoading: StateLayout? = null

    companion object {
        private const val TAG = "AccountBandSettingFragm"

        /**
         * The Bundle is empty; the fragment reads no arguments.
         */
        fun newInstance(): AccountBandSettingFragment {
            val bundle = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.main_account_band_setting_fragment

    /**
     * The first load of link options and FAQ happens here, not in onInitView.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.mNavBack) {
            pop()
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Any view id added to this array is routed to onClick.
        intArrayOf(
            R.id.mNavBack
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(this)
        }

        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        // The icon depends on link state: isLogin "1" uses the logined image, otherwise noLogin,
        // or an empty string when noLogin is null.
        funListAdapter =
            object :
                BaseListAdapter<AccountBandItem>(_mActivity, R.layout.main_account_band_setting_fun_list) {
                override fun bindView(holder: ViewHelper?, item: AccountBandItem?, position: Int) {
                    holder?.let { vh ->
                        vh.setText(R.id.mTxt, item?.name)
                            ?.loadImage(
                                R.id.mImg,
                                if (item?.isLogin == "1") item.logined else item?.noLogin ?: ""
                            )
                            ?.setClickListener {
                                // Drops rapid repeated taps on the same view, so one tap does not
                                // launch a provider sign-in twice.
                                if (DebouncingUtils.isValid(it)) {
                                    onFunEvent(item)
                                }
                            }
                    }
                }

            }
        funList?.setAdapter(funListAdapter)

        questionListAdapter =
            object : BaseListAdapter<QuestionItem>(_mActivity, R.layout.main_account_band_setting_question_list) {
                override fun bindView(holder: ViewHelper?, item: QuestionItem?, position: Int) {
                    holder?.let { vh ->
                        vh.setText(R.id.mTitle, item?.title)
                            ?.setText(R.id.mDesTv, item?.description)
                    }
                }

            }
        questionList?.setAdapter(questionListAdapter)
    }

    /**
     * Maps the item id to a flow: "1" Facebook, "2" LINE, "3" Google, "4" mobile, "5" Twitter. A
     * null id or any other value does nothing. The provider flows reach accountThird; the mobile
     * flow reloads the list directly.
     */
    private fun onFunEvent(item: AccountBandItem?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        item?.id?.let {
            when (it) {
                "1" -> {
                    // Inside this lambda `it` is the LoginData from the provider, not the id
                    // string matched by the when.
                    onFaceBook { accountThird(item, it) }
                }
                "2" -> {
                    onLine { accountThird(item, it) }
                }
                "3" -> {
                    onGoogle { accountThird(item, it) }
                }
                "4" -> {
                    onMobile { requestBandSetting() }
                }
                "5" -> {
                    onTwitter {
                        accountThird(item, it)
                    }
                }
            }
        }
    }

    /**
     * Sends unbind when the item is currently linked (isLogin "1") and bind otherwise. For
     * example, an unlinked item named "Google" posts type=bind and login_type=google, together
     * with the provider's openId and nickname.
     */
    private fun accountThird(item: AccountBandItem, loginData: LoginData) {

        RetrofitRequest.newBuilder(RequestType(String::class.java))
                .addParam("uid", AccountUtils.getUid())
                .addParam("token", AccountUtils.getToken())
                .addParam("type", if (item.isLogin == "1") "unbind" else "bind")
                .addParam("login_type", item.name.lowercase())
                .addParam("openid_login_type", loginData.openId)
                .addParam("nickname", loginData.nickName)
                .setUrl("/accountThird")
                .setSuccessListener(object : StringSuccessListener {
                    // The response body is not read; the list is reloaded so each item's isLogin
                    // reflects the server's new state.
                    override fun onSuccess(response: String?) {
                        requestBandSetting()
                    }

                })
                .setErrorListener(object : ErrorListener {

                    // Server errors only show a toast; the list is not reloaded, so the displayed
                    // state stays as before.
                    override fun onError(code: Int, msg: String) {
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
     * Called on first load and after every successful bind, unbind or mobile binding. It fills
     * both grids from a single response.
     */
    private fun requestBandSetting() {
        mLoading?.showLoading()
        RetrofitRequest.newBuilder(RequestType(AccountBandData::class.java))
                .addParam("uid", AccountUtils.getUid())
                .addParam("token", AccountUtils.getToken())
                .setUrl("/accountList")
                .setSuccessListener(object : SuccessListener<AccountBandData> {
                    override fun onSuccess(response: AccountBandData?) {
                        mLoading?.showContent()
                        fillData(response)
                    }

                })
                .setErrorListener(object : ErrorListener {

                    override fun onError(code: Int, msg: String) {
                        // The server message replaces the error text before the error state is
                        // shown.
                        mLoading?.setErrorTextEx(msg)
                        mLoading?.showError()
                    }

                })
                .setFailureListener(object : FailureListener {
                    override fun onFailure() {
                        // Uses the SDK context instead of the fragment's activity to look up the
                        // no-network text.
                        mLoading?.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                        mLoading?.showError()
                    }

                })
                .build()
                .post()
    }

    /**
     * Each grid's limit matches its list size, so 3 options give a limit of 3 and an empty list
     * gives 0. Only a null list falls back to 10.
     */
    private fun fillData(response: AccountBandData?) {
        funListAdapter?.setItems(response?.list)
        funList?.setMaxItem(response?.list?.size ?: 10)
        questionListAdapter?.setItems(response?.questionList)
        questionList?.setMaxItem(response?.questionList?.size ?: 10)
    }

    /**
     * Only the success callback is forwarded, so a cancelled or failed Twitter login leads to no
     * request.
     */
    private fun onTwitter(result: (LoginData) -> Unit) {
        TwitterManager.getInstance().login(_mActivity, object : TwitterManager.TwitterAuthCallback{
            override fun onSuccess(mLoginData: LoginData) {
                result(mLoginData)
            }
        })
    }

    /**
     * Forwards the LoginData from the Facebook login to the caller.
     */
    private fun onFaceBook(result: (LoginData) -> Unit) {
        FaceBookSdkManager.getInstance().launchLogin(_mActivity) {
            result(it)
        }
    }

    /**
     * Forwards the LoginData from the Google sign-in to the caller.
     */
    private fun onGoogle(result: (LoginData) -> Unit) {
        GoogleSdkManager.getInstance()
                .launchSignIn(_mActivity) {
                    result(it)
                }
    }

    /**
     * Forwards the LoginData from the LINE sign-in to the caller.
     */
    private fun onLine(result: (LoginData) -> Unit) {
        LineSdkManager.getInstance()
                .signIn(_mActivity) {
                    result(it)
                }
    }

    /**
     * The popup handles the mobile binding itself. The caller's refresh runs only after the popup
     * is dismissed, and only if the popup reports that binding finished.
     */
    private fun onMobile(result: () -> Unit) {
        val pop = AccountBandWithMobilePop(_mActivity)
        XPopup.Builder(_mActivity)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        // Only refresh when the mobile binding was completed
                        if (pop.isBindOver) {
                            result()
                        }
                    }
                })
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .moveUpToKeyboard(false)
                .asCustom(pop)
                .show()
    }
}
