/*
 * Runs a phone-number login screen: the user types a number and an SMS code, can pick a country
 * code from a dropdown, and submits. Requesting a code posts to "/sms"; a parsed reply locks the
 * code button and starts a countdown whose ticks rewrite the button text until onTheEnd unlocks
 * it. Submitting validates both fields, asks the host through onPolicyAgree, then posts to
 * "/mobile". On success the user is broadcast, stored in AccountUtils, reported to the SDK user
 * event, and the hosting Activity finishes. mCurrentCountryCode is shared state that validation
 * and both requests read, and only the picker callback changes it.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.xy_365_base.uitl.fadeIn
import com.example.qi.wan.game.xy_365_base.uitl.fadeOut
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelViewHolder
import com.lxj.xpopup.XPopup

import countdown.CountDown
import countdown.CountDownEndListener
import countdown.CountDownTimerListener

import logging.LogWriter

import app.account.AccountUtils
import app.account.User
import app.country.CountryCode
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import app.network.SuccessListener

import api.RetrofitRequest
import network.bean.RequestType
import upload.InviteCodeReader

import org.json.JSONObject

/**
 * 新账号登录：手机号 + 验证码 + 邀请码
 */
class MobileV2LoginViewHolder(
    context: Context,
    mParentView: ViewGroup,
) : AbsViewHolder(context, mParentView), View.OnClickListener, CountDownTimerListener,
    CountDownEndListener {

    private var mobileTv: EditTextWithDeleteV2? = null
    private var mAuthCode: EditTextWithDeleteV2? = null
    /**
     * The text watchers only toggle isSelected on this view as a highlight; it stays clickable, so
     * taps with empty fields still reach onClick and its validation toasts.
     */
    private var verifyNext: TextView? = null
    private var getAuthCode: Button? = null
    private var tvCountryCode: TextView? = null
    private var mInputMobileFrame: View? = null
    /**
     * Starts as LogWriter's default and is replaced when the picker's callback fires; checkMobile
     * and both requests read the current value at call time.
     */
    private var mCurrentCountryCode: CountryCode = LogWriter.getDefaultCountryCode()
    
    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.seven_play_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.seven_play_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        // Shows the default dial code before the user opens the picker.
        tvCountryCode?.text = mCurrentCountryCode.dialCodeWithPlus
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.seven_play_mobile_verify_next)
        // Both watchers compute the same predicate, so the highlight follows whichever field
        // changed last; for example, a filled number with an empty code leaves the button
        // unselected.
        mAuthCode?.setOnAfterTextChanged {
            val enable = mobileTv?.getTextString().run {
                return@run !isNullOrEmpty()
            } && mAuthCode?.getTextString().run {
                return@run !isNullOrEmpty()
            }
            verifyNext?.isSelected = enable
        }
        mobileTv?.setOnAfterTextChanged {
            val enable = mobileTv?.getTextString().run {
                return@run !isNullOrEmpty()
            } && mAuthCode?.getTextString().run {
                return@run !isNullOrEmpty()
            }
            verifyNext?.isSelected = enable
        }

        // One listener serves all four ids and onClick dispatches by id; an id missing from the
        // layout is skipped by the safe call.
        for (id in intArrayOf(R.id.contact_sever, R.id.seven_play_mobile_verify_next, R.id.mCountryCode, R.id.seven_play_mobile_reg_code)) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }

    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    /**
     * Entering from the previous holder fades that view out while this content fades in.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.fadeOut();
        mContentView?.fadeIn();
    }

    override fun getLayoutId(): Int {
        return R.layout.main_mobile_v2_login_view_holder
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils rejects repeat clicks on the same view within its debounce
                // window, so a double tap opens one popup.
                if (DebouncingUtils.isValid(v)) showContactSever()
            }
            R.id.seven_play_mobile_verify_next -> {
                // Login needs a valid number, a code and onPolicyAgree returning true; if the
                // callback is null or returns false, nothing is sent.
                if (checkMobile() && checkAuthCode()) {
                    val enable = onPolicyAgree?.invoke()
                    enable?.let {
                        if (it) onLogIn()
                    }
                }
            }
            R.id.mCountryCode -> {
                showCountryCod(v)
            }
            R.id.seven_play_mobile_reg_code -> {
                // Requesting a code needs only a valid number; the code field is not checked here.
                if (checkMobile()) onVerify()
            }
        }
    }

    private fun checkAuthCode(): Boolean {
        // A null text is treated as empty through the elvis default.
        if (!android.text.TextUtils.isEmpty(mAuthCode?.getTextString() ?: "")) return true
        ToastUtil.showToastLimited(
            mContext,
            SevenPlaySDK.getContext()
                .getString(R.string.str_enter_verification_code_alert)
        )
        return false
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.getTextString() ?: ""
        // The strict mobile regex applies only when the country is Locale.CHINA's; any other
        // country accepts any non-empty number.
        return if (mCurrentCountryCode.isoCode == java.util.Locale.CHINA.country) {
            // Uses the utility library's exact mobile-number check, so numbers that fail it get
            // the illegal-number toast.
            if (RegexUtils.isMobileExact(mobile)) return true
            ToastUtil.showToastLimited(
                mContext,
                mContext.getString(R.string.str_illegal_phone_number_hint)
            )
            false
        } else {
            if (mobile.isNotEmpty()) return true
            ToastUtil.showToastLimited(
                mContext,
                mContext.getString(R.string.str_illegal_phone_number_hint_1)
            )
            false
        }
    }

    private fun onLogIn() {
        // Registration proceeds only if the code field is still non-empty at this point; otherwise
        // the toast shows and no request is sent.
        if (!checkAuthCode()) return
        onRegister()
    }

    private fun onLogInUser(response: User?) {
        // The intent names LogInFinishReceiver explicitly and carries the action and a true extra;
        // it is sent before the user is stored in AccountUtils.
        val loginFinish = Intent(SevenPlaySDK.getContext(), LogInFinishReceiver::class.java)
        loginFinish.action = "LogInFinishReceiver"
        loginFinish.putExtra("LogInFinish", true)
        LocalBroadcastManager.getInstance(SevenPlaySDK.getContext()).sendBroadcast(loginFinish)
        AccountUtils.setUser(response)
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onRegister() {
        val authCode = mAuthCode?.getTextString() ?: ""
        val phone = mobileTv?.getTextString() ?: ""
        val url = "/mobile"
        // RequestType with User::class makes the success listener receive a parsed User; a null
        // invite code is sent as an empty string.
        RetrofitRequest.newBuilder(RequestType(User::class.java))
            .setUrl(url)
            .addParam("user", phone)
            .addParam("code", authCode)
            .addParam("sms_area", mCurrentCountryCode?.dialCode.toString())
            .addParam("inv", InviteCodeReader.getInviteCode(mContext) ?: "")
            .setContext(mContext)
            .setSuccessListener(object : SuccessListener<User> {
                override fun onSuccess(response: User?) {
                    onLogInUser(response)
                }
            })
            .setErrorListener(object : ErrorListener {
                // Server errors show the server's message as is; a transport failure shows a
                // generic interruption message instead.
                override fun onError(code: Int, msg: String) {
                    ToastUtil.showToastLimited(mContext, msg)
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    ToastUtil.showToastLimited(
                        mContext,
                        SevenPlaySDK.getContext()
                            .getString(R.string.str_network_intgerruption_and_check__hint)
                    )
                }
            }).build().post()
    }

    private fun onVerify() {
        val phone = mobileTv?.getTextString() ?: ""
        // An untyped RequestType with a StringSuccessListener hands back the raw body; a null body
        // returns silently, so no countdown starts.
        RetrofitRequest.newBuilder(RequestType())
            .setUrl("/sms")
            .addParam("user", phone)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.dialCodeWithPlus)
            .setCallback(object : StringSuccessListener {
                override fun onSuccess(response: String?) {
                    val msg = response ?: return
                    try {
                        // JSON errors thrown while parsing are caught here and shown as a
                        // connection-exception toast.
                        onVerifyPars(msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.showToastLimited(
                            mContext,
                            SevenPlaySDK.getContext()
                                .getString(R.string.str_network_connection_exception)
                        )
                    }
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    ToastUtil.showToastLimited(mContext, msg)
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    ToastUtil.showToastLimited(
                        mContext,
                        mContext.getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .setContext(mContext).build().post()
    }

    private fun onVerifyPars(response: String) {
        // The button is locked before parsing; onTheEnd or clear make it clickable again. For
        // example, a body {"time":60} starts a 60 countdown, and a body without "time" uses
        // base_waiting_time.
        getAuthCode?.isClickable = false
        val data = JSONObject(response)
        // waiting time from the server, falling back to the default resource value
        val timer = data.optInt(
            "time",
            SevenPlaySDK.getContext().resources.getInteger(R.integer.base_waiting_time)
        ).toLong()
        startTimer(timer)
    }

    /**
     * Opens a web view holder on the same parent, added above this content, with the given title
     * and URL.
     */
    private fun onWeb(title: String, url: String) {
        SevenPlayV2WebViewViewHolder(mContext, mParentView)
            .setWebUrl(url)
            .setTitleTxt(title)
            .addToParent(mContentView)
    }

    private fun showContactSever() {
        // Shows ContactSeverPop full screen over a blurred background without status or navigation
        // bar space.
        XPopup.Builder(mContext)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(ContactSeverPop(mContext))
            .show()
    }

    private fun showCountryCod(v: View?) {
        // Inflated without a parent because the PopupWindow supplies its own size below.
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.main_dialog_country_picker_pop, null)
        val panelView = view.findViewById<ViewHolderPanelView>(R.id.mPopContainer)
        val countryCodePanelViewHolder = CountryCodePanelViewHolder(mContext, panelView)
        countryCodePanelViewHolder.isAutoDis = false
        // The panel matches the input frame's current width, or 0 if the frame was not found, and
        // is 160dp tall.
        countryCodePanelViewHolder.mViewWidth = mInputMobileFrame?.width ?: 0
        countryCodePanelViewHolder.mViewHeight = SizeUtils.dp2px(160f)
        panelView.addViewHolder(this, countryCodePanelViewHolder)
        val window = PopupWindow(
            view,
            countryCodePanelViewHolder.mViewWidth,
            countryCodePanelViewHolder.mViewHeight
        )
        // Picking a country updates the label and the shared country state, then closes the popup.
        countryCodePanelViewHolder.callback = {
            tvCountryCode?.text = it.dialCodeWithPlus
            mCurrentCountryCode = it
            window.dismiss()
        }
        window.isOutsideTouchable = true
        window.isTouchable = true
        // A non-null background drawable is what lets PopupWindow handle outside touches on older
        // Android versions, so taps outside can dismiss it.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.animationStyle = android.R.style.Animation_Toast
        // Drops the picker under the input frame, 10 pixels lower.
        window.showAsDropDown(mInputMobileFrame, 0, 10)
    }

    override fun onTheEnd() {
        // At the end of the countdown, the button is usable again and shows the re-get label.
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.str_reget)
    }

    override fun onTimer(counter: Long) {
        // Each tick formats the remaining counter into the countdown string resource.
        val text =
            SevenPlaySDK.getContext().getString(R.string.str_reget_verification_code_count_down, counter.toString())
        getAuthCode?.text = text
    }

    /**
     * One CountDown instance is reused for every code request; startTimer rewires its listeners
     * and duration each time.
     */
    private var mJsTimer = CountDown.create()

    private fun startTimer(time: Long) {
        mJsTimer.timerListener = this
        mJsTimer.setOnEndListener(this)
        // The duration is the server's "time" value or the resource fallback, passed through
        // unchanged.
        mJsTimer.setDuration(time)
        mJsTimer.isCountDown = true
        mJsTimer.start()
    }

    private fun stopTimer() {
        // Resetting stops further ticks; clear and both removal paths call this so a running
        // countdown stops writing to this holder's button.
        mJsTimer.reset()
    }

    /**
     * Set by the host before submission; onClick proceeds to login only when it returns true.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * 界面重置
     */
    fun clear() {
        // Stops any running countdown and unlocks the code button, then empties both fields so the
        // screen starts fresh.
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    override fun removeAllFromParent() {
        // Detaching this holder also stops the countdown, same as removeFromParent below.
        super.removeAllFromParent()
        stopTimer()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }
}
