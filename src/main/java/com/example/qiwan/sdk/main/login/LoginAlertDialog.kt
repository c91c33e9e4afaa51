/*
 * Centered agreement popup. Its message is the protocol text from the SDK configurator with a
 * localized sentence appended. That sentence is bolded, and a phrase inside it is colored and
 * tappable to open the privacy policy. Agree sets isAgree and dismisses. Disagree clears isAgree
 * and swaps mFirstLayout for mSecondLayout instead of closing. Dismissal hides the system bars
 * again.
 */
package com.example.qiwan.sdk.main.login

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.SpannableTextBuilder
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.SevenPlayWebViewActivity
import com.lxj.xpopup.core.CenterPopupView

import app.url.UrlBuilder

internal class LoginAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null

    /**
     * 是否同意协议
     */
    var isAgree = false

    //返回自定义弹窗的宽度
    override fun getMaxWidth(): Int = (ScreenUtils.getScreenWidth() * .60f).toInt()

    override fun getImplLayoutId(): Int {
        return R.layout.main_login_alert_dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }

            R.id.btn_nu_agree -> {
                isAgree = false
                mSecondLayout?.visibility = VISIBLE
                mFirstLayout?.visibility = GONE
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)
        findViewById<View>(R.id.btn_agree).setOnClickListener(this)
        findViewById<View>(R.id.btn_nu_agree).setOnClickListener(this)
        val tvMsg = findViewById<TextView>(R.id.tv_message_content)
        // TextView passes taps to clickable spans only when LinkMovementMethod is set, and the
        // span below relies on that.
        tvMsg.movementMethod = LinkMovementMethod.getInstance()
        val apiEntity = SevenPlaySDK.getConfigurator().apiEntity
        // A missing configurator entity or protocol yields an empty string, so the message then
        // holds only the appended sentence.
        var msg = apiEntity?.protocol.orEmpty()
        if (msg.isNotEmpty()) {
            // The protocol text can carry line breaks as the two characters backslash and n, and
            // these are turned into real newlines.
            msg = msg.replace("\\n", "\n")
        }
        val appContext = SevenPlaySDK.getContext()
        val clickablePoint = appContext.getString(R.string.login_tip_2)
        // clickablePoint is passed as the format argument, so the phrase colored below is inside
        // the appended sentence that gets bolded.
        val clickable2 = appContext.getString(R.string.str_login_alert_dialog_content, clickablePoint)

        msg += clickable2
        val builder = SpannableTextBuilder(context, msg)
            .highlight(clickable2)
            .setBold()
            .highlight(clickablePoint)
            .setColor(R.color.seven_play_user_ideal)
        tvMsg.text = builder.setClickSpan(tvMsg, R.color.seven_play_user_ideal) {
            SevenPlayWebViewActivity.start(
                SevenPlaySDK.getContext(),
                SevenPlaySDK.getContext().getString(R.string.str_privacy_policy),
                url = UrlBuilder.policyUrl()
            )
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSystemBars()
    }
}
