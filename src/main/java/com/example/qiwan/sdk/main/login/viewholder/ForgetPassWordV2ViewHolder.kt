/*
 * Runs a password-reset screen in which the user picks a dial code, enters a mobile number,
 * requests an SMS code, and then submits a new password with that code. initView wires five
 * buttons to onClick, which runs checkMobile and checkOther before posting to /sms or /resets. A
 * successful /sms reply is parsed for a wait time that starts mJsTimer, and the timer then drives
 * the code button's label through onTimer and onTheEnd. mCurrentCountryCode is changed only by the
 * picker popup and is read by validation and by the SMS request, and every removal path resets the
 * timer.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qi.wan.game.xy_365_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelViewHolder
import app.country.CountryCode
import app.url.UrlBuilder
import api.RetrofitRequest
import network.bean.RequestType
import countdown.CountDown
import countdown.CountDownEndListener
import countdown.CountDownTimerListener
import logging.LogWriter
import java.util.Locale
import org.json.JSONObject

/**
 * The holder is its own click, tick and end listener, so the shared timer reports back to this
 * instance.
 */
class ForgetPassWordV2ViewHolder(context: Context, mParentView: ViewGroup): AbsViewHolder(context, mParentView),
    View.OnClickListener, CountDownTimerListener, CountDownEndListener {

    private var tvCountryCode: TextView? = null
    private var mInputMobileFrame: View? = null
    private var mCheckbox: CheckBox? = null
    private var mobileTv: EditTextWithDeleteV2? = null
    private var passWordTv: EditTextWithDeleteV2? = null
    private var authCodeTv: EditTextWithDeleteV2? = null
    private var getAuthCode: Button? = null
    private var mLogin: Button? = null
    /**
     * It starts from LogWriter's default, and its ISO code chooses between the strict Chinese
     * mobile regex and a plain non-empty check.
     */
    private var mCurrentCountryCode: CountryCode = LogWriter.getDefaultCountryCode()
    /**
     * One timer is reused for every code request, and startTimer re-arms it each time.
     */
    private var mJsTimer = CountDown.create()
    /**
     * With no previous view, only this screen animates in.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        if (mPreView != null) {
            AnimUtils.animateOut(mPreView)
        }
        mContentView?.let {
            AnimUtils.animateIn(it)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.main_forget_pass_word_v2_view_holder
    }

    /**
     * The dial code label is filled at once, so it matches mCurrentCountryCode before any pick is
     * made.
     */
    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        getAuthCode = mContentView?.findViewById(R.id.seven_play_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.seven_play_login)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.seven_play_pass)
        authCodeTv = mContentView?.findViewById(R.id.seven_play_auth_code)
        tvCountryCode?.text = mCurrentCountryCode.dialCodeWithPlus

        // All five ids share this listener, and onClick tells them apart by view id.
        mContentView?.let {
            arrayOf(
                R.id.btn_tip,
                R.id.seven_play_page_back,
                R.id.seven_play_auth_code_btn,
                R.id.mCountryCode,
                R.id.seven_play_login
            ).forEach { id ->
                mContentView?.findViewById<View?>(id)?.setOnClickListener(this)
            }
        }
    }

    /**
     * The screen fills its parent on both axes.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val superParams = super.layoutParams()
        return superParams.apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }
    /**
     * Back removes the screen without validation. The tip and country buttons go through
     * DebouncingUtils, while the code button is guarded only by checkMobile. Reset runs checkOther
     * before checkMobile, so the agreement or empty-field toast appears before any phone toast.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_page_back -> {
                removeFromParent()
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.mCountryCode -> {
                if (v != null) {
                    if (DebouncingUtils.isValid(v)) {
                        showCountryCod(v)
                    }
                }
            }
            R.id.seven_play_auth_code_btn -> {
                if (checkMobile()) {
                    getAuthCoding()
                }
            }
            R.id.seven_play_login -> {
                if (checkOther()) {
                    if (checkMobile()) {
                        onReset()
                    }
                }
            }
        }
    }

    /**
     * When the countdown ends, the code button becomes clickable again and shows the re-get text.
     * The submit button's clickable flag is cleared until the next parsed /sms reply sets it
     * again.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        mLogin?.isClickable = false
        getAuthCode?.setText(R.string.str_reget)
    }
    override fun onTimer(counter: Long) {
        // The counter is put into the resource's placeholder, so a tick of 42 shows that resource
        // text with "42".
        getAuthCode?.text = SevenPlaySDK.getContext().getString(R.string.str_reget_verification_code_count_down, counter.toString())
    }
    /**
     * Resetting the timer on this removal path, as on removeFromParent, stops a countdown from
     * outliving the screen.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    /**
     * A missing checkbox counts as accepted. An unchecked one shows a long toast and returns
     * before the fields are read. For example, the password "abc" with an empty code gives filled
     * = false and the hint toast.
     */
    private fun checkOther(): Boolean {
        val password: String = passWordTv?.getTextString()?:""
        val authCodeStr = authCodeTv?.getTextString()?:""
        if (mCheckbox != null && !mCheckbox!!.isChecked) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.tip), Toast.LENGTH_LONG
            ).show()
            return false
        }
        // True when both the password and the code are non-empty. Only emptiness is checked.
        val filled = !(password.isEmpty() || authCodeStr.isEmpty())
        if (!filled) {
            ToastUtil.showToastLimited(
                mContext,
                SevenPlaySDK.getContext().getString(R.string.str_account_or_password_verification_code_not_null_hint)
            )
        }
        return filled
    }
    private fun checkMobile(): Boolean {
        val user: String = mobileTv?.getTextString()?:""
        // The number "12345" fails under the CN code because the exact mobile regex rejects it,
        // but it passes under any other code, since only emptiness is checked there.
        var valid = mCurrentCountryCode.isoCode == Locale.CHINA.country
        if (valid) {
            valid = RegexUtils.isMobileExact(user)
            if (!valid) {
                ToastUtil.showToastLimited(
                    mContext,
                    mContext.getString(R.string.str_illegal_phone_number_hint)
                )
            }
        } else {
            valid = user.isNotEmpty()
            if (!valid) {
                ToastUtil.showToastLimited(
                    mContext,
                    mContext.getString(R.string.str_illegal_phone_number_hint_1)
                )
            }
        }
        return valid
    }

    /**
     * The request sends the number, the fixed type "reset" and the dial code with its plus sign.
     * Only a non-null response is parsed. A throw while parsing, such as a body that isn't JSON,
     * is caught and shown as the network toast. Server errors show the server's message.
     */
    private fun getAuthCoding() {
        val user: String = mobileTv?.getTextString()?:""
        RetrofitRequest.newBuilder(RequestType()).setUrl("/sms").addParam("user", user)
            .addParam("type", "reset").addParam("sms_area", mCurrentCountryCode.dialCodeWithPlus)
            .setCallback { response ->
                try {
                    response?.let { onVerifyCodingPars(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showToastLimited(
                        mContext,
                        SevenPlaySDK.getContext().getString(
                            R.string.str_network_connection_exception
                        )
                    )
                }
            }.setErrorListener { code, msg -> ToastUtil.showToastLimited(mContext, msg) }
            .setFailureListener {
                ToastUtil.showToastLimited(
                    mContext,
                    mContext.getString(R.string.str_network_connection_exception)
                )
            }.setContext(mContext).build().post()
    }

    private fun onPolicy() {
        // The policy page opens in a web view holder on top of this screen, titled with the app's
        // name.
        SevenPlayV2WebViewViewHolder(mContext, mParentView).setWebUrl(UrlBuilder.policyUrl())
            .setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    /**
     * The current field texts are read again here, after onClick has validated them.
     */
    private fun onReset() {
        val user: String = mobileTv?.getTextString()?:""
        val password: String = passWordTv?.getTextString()?:""
        val authCodeStr: String = authCodeTv?.getTextString()?:""
        RetrofitRequest.newBuilder(RequestType()).setUrl("/resets").addParam("user", user)
            .addParam("code", authCodeStr).addParam("pass", password).setCallback { response ->
                try {
                    // A non-null response counts as success: it shows the success toast and
                    // removes the screen, which also resets the timer.
                    response?.let {
                        ToastUtil.showToastLimited(
                            mContext,
                            SevenPlaySDK.getContext().getString(
                                R.string.str_reset_password_success_hint)
                        )
                        removeFromParent()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showToastLimited(
                        mContext,
                        SevenPlaySDK.getContext().getString(
                            R.string.str_network_connection_exception)
                    )
                }
            }.setErrorListener { code, msg -> ToastUtil.showToastLimited(mContext, msg) }.setFailureListener {
                ToastUtil.showToastLimited(
                    mContext,
                    mContext.getString(R.string.str_network_connection_exception)
                )
            }.setContext(mContext).build().post()
    }

    /**
     * The code button is locked and the submit button made clickable before parsing. If JSONObject
     * throws, both flags stay changed and the caller's catch shows the toast.
     */
    private fun onVerifyCodingPars(body: String) {
        getAuthCode?.isClickable = false
        mLogin?.isClickable = true
        val data= JSONObject(body)
        // A missing "time" key falls back to base_waiting_time. For example, {"time":60} passes 60
        // to startTimer.
        val time: Long = data.optInt("time", SevenPlaySDK.getContext().resources.getInteger(R.integer.base_waiting_time)).toLong()
        startTimer(time)
    }
    /**
     * Each tap inflates a new popup whose country panel is sized from the input frame.
     */
    private fun showCountryCod(v: View) {
        // 加载弹窗布局
        val popView = LayoutInflater.from(mContext).inflate(R.layout.main_dialog_country_picker_pop, null)
        val holder = CountryCodePanelViewHolder(mContext, popView.findViewById<ViewHolderPanelView>(R.id.mPopContainer))
        holder.isAutoDis = false
        // The width follows the mobile frame's measured width, or 0 if that frame is null, and the
        // popup window below reuses both sizes.
        holder.mViewWidth = mInputMobileFrame?.width?:0
        holder.mViewHeight = SizeUtils.dp2px(160f)
        (popView.findViewById<ViewHolderPanelView>(R.id.mPopContainer)).addViewHolder(this@ForgetPassWordV2ViewHolder, holder)

        val popupWindow: PopupWindow = PopupWindow(
            popView,
            holder.mViewWidth,
            holder.mViewHeight
        )
        // Picking a country updates both the label and the validation state, then closes the
        // popup.
        holder.callback = { country: CountryCode ->
            tvCountryCode?.text = country.dialCodeWithPlus
            mCurrentCountryCode = country
            popupWindow.dismiss()
        }


        // 设置 PopupWindow 的属性
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        // The background drawable goes with isOutsideTouchable so that a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 设置背景透明
        popupWindow.animationStyle = android.R.style.Animation_Toast // 设置动画

        // 显示 PopupWindow
        popupWindow.showAsDropDown(mInputMobileFrame, 0, 10) // 在手机号输入框下方显示
    }

    /**
     * Listeners are set again on every start, and the duration comes from the server's "time"
     * value or its fallback.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setOnTickListener(this)
        mJsTimer.setOnEndListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setCountDown(true)
        mJsTimer.start()
    }

    /**
     * This is called from both removal overrides, so leaving the screen resets any running
     * countdown.
     */
    private fun stopTimer() {
        mJsTimer.reset()
    }
}
