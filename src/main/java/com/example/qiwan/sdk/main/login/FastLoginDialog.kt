/*
 * Centered one-click login popup whose result the caller reads from three public flags.
 * isQuicklyLogin or isAccountLogin records which button closed it. isCheckBoxChecked carries the
 * agreement state both ways: onCreate copies it into the checkbox, and onDismiss copies it back.
 * Quick login is refused with a toast until the box is ticked. The terms and privacy links open
 * the web view and leave the popup open.
 */
package com.example.qiwan.sdk.main.login

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.Toast

import com.blankj.utilcode.util.ScreenUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.SevenPlayWebViewActivity
import com.lxj.xpopup.core.CenterPopupView

import kotlin.math.max

import app.url.UrlBuilder

/**
 * 类 描 述： （用户模块 - 一键登录弹窗）FastLoginDialog
 */
internal class FastLoginDialog(context: Context) : CenterPopupView(context),
    View.OnClickListener {

    /**
     * 是否已同意协议
     */
    var isCheckBoxChecked = false

    /**
     * 是否点击一键登录按钮
     */
    var isQuicklyLogin = false

    /**
     * 是否点击选择其他账号登录
     */
    var isAccountLogin = false

    private var mCheckBox: CheckBox? = null

    //返回自定义弹窗的宽度
    override fun getMaxWidth(): Int {
        // Takes the longer screen side, so the width does not depend on orientation. For example,
        // a 1920x1080 screen gives 1920 * 0.60 = 1152 px either way.
        val width =
            max(ScreenUtils.getScreenWidth().toDouble(), ScreenUtils.getScreenHeight().toDouble())
                .toInt()
        val adjustLength = (width * .60f).toInt()
        return adjustLength
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //快速登录
            R.id.seven_play_dialog_btn2 -> {
                // If the checkbox view was not found, this check is skipped and quick login goes
                // ahead without agreement.
                if (mCheckBox != null && !mCheckBox!!.isChecked) {
                    Toast.makeText(
                        SevenPlaySDK.getContext(),
                        SevenPlaySDK.getContext().resources.getString(R.string.tip),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                // The flag is set before dismiss(), so it already holds when the dismissal
                // finishes and the caller reads it.
                isQuicklyLogin = true
                dismiss()
            }
            //服务条款
            R.id.btn_tip, R.id.seven_play_mobile_reg_clause -> SevenPlayWebViewActivity.start(
                context,
                SevenPlaySDK.getContext().getString(R.string.str_service_terms),
                url = UrlBuilder.serviceUrl()
            )
            //隐私政策
            R.id.seven_play_mobile_reg_policy -> SevenPlayWebViewActivity.start(
                context,
                SevenPlaySDK.getContext().getString(R.string.str_privacy_policy),
                url = UrlBuilder.registerProtocolUrl()
            )
            //选择其他账号登陆
            R.id.seven_play_dialog_btn1 -> {
                // The flag is set before dismissing, just as for quick login. Both flags can end
                // up true if both buttons are tapped before the popup closes.
                isAccountLogin = true
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.main_fast_login_dialog
    override fun onCreate() {
        super.onCreate()
        mCheckBox = findViewById(R.id.main_seven_play_mobile_reg_rb)
        mCheckBox?.isChecked = isCheckBoxChecked
        intArrayOf(
            R.id.seven_play_dialog_btn2,
            R.id.seven_play_mobile_reg_clause,
            R.id.seven_play_mobile_reg_policy,
            R.id.seven_play_dialog_btn1,
            R.id.btn_tip,
        ).forEach {
            // Each id in the list must exist in main_fast_login_dialog, because the view found
            // here is used without a null check.
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Saves the box state, so opening this same instance again restores whatever the user last
        // ticked.
        mCheckBox?.apply { isCheckBoxChecked = isChecked }
    }
}
