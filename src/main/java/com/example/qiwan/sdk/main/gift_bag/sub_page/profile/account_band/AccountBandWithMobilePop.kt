/*
 * A centered popup that binds a phone number to the current account: the user picks a dial code
 * from a dropdown, asks for an SMS code, then submits the phone and code. Requesting a code posts
 * to "/sms". A parsed reply swaps which of the code and bind buttons is clickable and starts a
 * countdown whose ticks relabel the code button. When the countdown ends, that swap is reversed.
 * Binding posts to "/bind", sets isBindOver and dismisses on success, and dismissing resets the
 * timer. Keyboard height changes slide the content so the focused field stays visible.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qi.wan.game.xy_365_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelViewHolder
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils

import java.util.ArrayList
import java.util.Locale

import countdown.CountDown
import countdown.CountDownEndListener
import countdown.CountDownTimerListener

import logging.LogWriter

import app.account.AccountUtils
import api.RetrofitRequest
import network.bean.RequestType

import org.json.JSONObject

class AccountBandWithMobilePop(context: Context) : CenterPopupView(context), ContentViewProxy, CountDownTimerListener, CountDownEndListener {

    private var mAuthCode: TextView? = null
    private var mAuthCodeInput: EditTextWithDeleteV2? = null
    private var mCountryCode: TextView? = null
    private var mobileBanding: Button? = null
    private var mobileTvInput: EditTextWithDeleteV2? = null
    private var mobileTvInputFrame: View? = null
    /**
     * Replaced only by the dropdown's callback. Its isoCode selects the validation rule in
     * checkMobile, and its dialCode is sent as sms_area.
     */
    private var mCurrentCountryCode = LogWriter.getDefaultCountryCode()
    private var mType = ""
    /**
     * Set to true only in the bind success callback, just before dismiss(), so a caller can read
     * it after the popup closes.
     */
    var isBindOver = false
    /**
     * One timer instance is reused: startTimer reconfigures its listeners and duration on each SMS
     * reply.
     */
    private var mJsTimer = CountDown.create()


    /**
     * Toasts the reason and returns false when the number is rejected. The code button calls
     * onVerify only on true.
     */
    private fun checkMobile(): Boolean {
        val mobile = mobileTvInput?.getTextString() ?: ""
        // The strict mobile regex applies only when the country is Locale.CHINA's. Any other
        // region just needs non-empty input.
        return if (mCurrentCountryCode.isoCode == Locale.CHINA.country) {
            val checkMobile = RegexUtils.isMobileExact(mobile)
            if (!checkMobile) {
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(R.string.str_illegal_phone_number_hint)
                )
            }
            checkMobile
        } else {
            if (mobile.isEmpty()) {
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(R.string.str_illegal_phone_number_hint_1)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Sends whatever is in both fields with no local check. On a server error the server's message
     * is toasted, on a transport failure a generic network message. In both cases the popup stays
     * open.
     */
    private fun onBanding() {
        val phone: String = mobileTvInput?.getTextString() ?: ""
        val code: String = mAuthCodeInput?.getTextString() ?: ""
        RetrofitRequest.newBuilder(RequestType())
            .setUrl("/bind")
            .addParam("user", phone)
            .addParam("code", code)
            .setCallback { _ ->
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(R.string.str_binding_success_hint)
                )
                isBindOver = true
                dismiss()
            }
            .setErrorListener { _, message ->
                ToastUtil.showToastLimited(SevenPlaySDK.getContext(), message)
            }
            .setFailureListener {
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                )
            }.setContext(context).build().post()
    }

    /**
     * Sends the account's uid and token from AccountUtils with type "bind" and the dial code
     * without the plus sign. A null response body is ignored.
     */
    private fun onVerify() {
        val phone: String = mobileTvInput?.getTextString() ?: ""
        val uid: String = AccountUtils.getUid()
        val token: String = AccountUtils.getToken()
        RetrofitRequest.newBuilder(RequestType())
            .setUrl("/sms")
            .addParam("user", phone)
            .addParam("uid", uid)
            .addParam("token", token)
            .addParam("type", "bind")
            .addParam("sms_area", mCurrentCountryCode.dialCode)
            .setCallback { responseString ->
                responseString?.let {
                    // Any exception thrown while parsing, such as JSONObject rejecting non-JSON
                    // text, is printed and shown as the network-exception toast.
                    try {
                        onVerifyPars(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.showToastLimited(
                            SevenPlaySDK.getContext(),
                            SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                        )
                    }
                }
            }
            .setErrorListener { _, msg ->
                ToastUtil.showToastLimited(SevenPlaySDK.getContext(), msg)
            }
            .setFailureListener {
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                )
            }.setContext(context).build().post()
    }

    /**
     * A missing "time" key yields optInt's 0, which still goes to startTimer. Example:
     * {"time":60,"type":"bind"} stores "bind" in mType and calls startTimer(60).
     */
    private fun onVerifyPars(response: String) {
        // Blocks a second SMS request while the countdown runs and lets the bind button react now
        // that a code was sent. onTheEnd reverses both.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        val jsonObject = JSONObject(response)
        val time = jsonObject.optInt("time").toLong()
        val type = jsonObject.optString("type")
        mType = type
        startTimer(time)
    }

    private fun showCountryCod() {
        // Builds the country picker fresh on every open, as wide as the mobile input frame and
        // 160dp tall. If the frame is missing, the width is 0.
        val v = LayoutInflater.from(context).inflate(R.layout.main_dialog_country_picker_pop, null)
        val contentViewProxyImpl = v.findViewById<ViewHolderPanelView>(R.id.mPopContainer)
        val countryCodePanelViewHolder = CountryCodePanelViewHolder(context, contentViewProxyImpl)
        countryCodePanelViewHolder.isAutoDis = false
        countryCodePanelViewHolder.mViewWidth = mobileTvInputFrame?.width ?: 0
        countryCodePanelViewHolder.mViewHeight = SizeUtils.dp2px(160f)
        contentViewProxyImpl.addViewHolder(this, countryCodePanelViewHolder)
        val popupWindow = PopupWindow(
            v,
            countryCodePanelViewHolder.mViewWidth,
            countryCodePanelViewHolder.mViewHeight
        )
        // On selection, shows the plus-prefixed dial code, stores the choice for validation and
        // the SMS request, and closes the dropdown.
        countryCodePanelViewHolder.callback = { countryCode ->
            val code: String = countryCode.dialCodeWithPlus
            mCountryCode?.text = code
            mCurrentCountryCode = countryCode
            popupWindow.dismiss()
        }
        // Outside touches plus a non-null background drawable let a tap outside the dropdown
        // dismiss it. The transparent drawable keeps the panel's own look.
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.animationStyle = android.R.style.Animation_Toast
        // Anchored under the input frame with a 10px vertical gap.
        popupWindow.showAsDropDown(mobileTvInputFrame, 0, 10)
    }

    /**
     * Ticks go to onTimer and completion goes to onTheEnd on this popup.
     */
    private fun startTimer(time: Long) {
        mJsTimer.timerListener = this
        mJsTimer.endListener = this
        mJsTimer.setDuration(time)
        mJsTimer.isCountDown = true
        mJsTimer.start()
    }

    private fun stopTimer() {
        // Called from onDismiss.
        mJsTimer.reset()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.main_seven_play_account_band_with_mobile_pop
    }

    /**
     * Caps the popup at half the app screen width, e.g. 1080px wide gives 540.
     */
    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * .5f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        mobileBanding = findViewById(R.id.seven_play_mobile_banding)
        mobileTvInputFrame = findViewById(R.id.mInputMobileFrame)
        mCountryCode = findViewById(R.id.tvCountryCode)
        mAuthCode = findViewById(R.id.seven_play_mobile_reg_code)
        mAuthCodeInput = findViewById(R.id.seven_play_mobile_reg_et)
        mobileTvInput = findViewById(R.id.mobileTv)
        // Shows the default dial code before the user picks one.
        mCountryCode?.text = mCurrentCountryCode.dialCodeWithPlus
        mCountryCode?.setOnClickListener {
            // DebouncingUtils.isValid drops rapid repeat clicks on the same view. Each click
            // handler below uses the same guard.
            if (DebouncingUtils.isValid(it)) {
                showCountryCod()
            }
        }
        mAuthCode?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                if (checkMobile()) {
                    onVerify()
                }
            }
        }
        mobileBanding?.let {
            it.setOnClickListener {
                if (DebouncingUtils.isValid(it)) {
                    onBanding()
                }
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        stopTimer()
        context.hideSystemBars()
    }

    /**
     * The remaining count is formatted into the "re-get code" label on every tick.
     */
    override fun onTimer(remainder: Long) {
        mAuthCode?.let {
            it.text = SevenPlaySDK.getContext().getString(
                R.string.str_reget_verification_code_count_down,
                remainder.toString()
            )
        }
    }

    /**
     * Re-enables requesting a new code, disables binding and restores the plain re-get label.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.str_reget)
    }

    /**
     * 监听窗体的输入框。
     */
    override fun onKeyboardHeightChange(height: Int) {
        super.onKeyboardHeightChange(height)
        // A zero or negative height means the keyboard closed, so the content is moved back down
        // and nothing else runs.
        if (height <= 0) {
            XPopupUtils.moveDown(this)
            return
        }
        // Takes the first focused EditText found anywhere in the popup. If none is focused, its
        // top is treated as 0 and the correction below is skipped.
        var focusEditText: EditText? = null
        val editTextList = ArrayList<EditText>()
        XPopupUtils.findAllEditText(editTextList, this)
        for (editText in editTextList) {
            if (editText.isFocused) {
                focusEditText = editText
                break
            }
        }

        // The content height is capped at the impl view's measured height when that view exists.
        val contentViewHeight = popupContentView.height.let {
            if (popupImplView != null) Math.min(it, popupImplView.measuredHeight) else it
        }
        val popupViewHeight = measuredHeight
        val bottomViewTop = focusEditText?.let {
            IntArray(2).apply {
                it.getLocationInWindow(this)
            }[1]
        } ?: 0
        // Lifts the centered content by the keyboard height minus the space below it. Example:
        // content 600, popup 2000, keyboard 800 gives 1300+800-2000 = 100. A focused field whose
        // window top is 50 gives diff -50, so dy drops to 50.
        var dy = (contentViewHeight + popupViewHeight) / 2 + height - popupViewHeight
        val diff = bottomViewTop - dy


        if (focusEditText != null && diff < 0) dy += diff
        // The shift is never negative, so the content is never pushed downward.
        dy = Math.max(0, dy)

        // Moves the content up by dy over 180ms, decelerating toward the end.
        popupContentView.animate()
            .translationY((-dy).toFloat())
            .setDuration(180)
            .setInterpolator(LinearOutSlowInInterpolator())
            .start()

    }
}
