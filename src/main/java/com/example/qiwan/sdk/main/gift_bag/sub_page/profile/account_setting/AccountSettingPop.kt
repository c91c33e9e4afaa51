/*
 * Shows a centered popup whose two buttons both close it. The public tips_pw flag tells the host
 * which button was used, and the system bars are hidden again after it closes.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_setting

import android.content.Context
import android.view.View

import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qiwan.sdk.R
import com.lxj.xpopup.core.CenterPopupView

class AccountSettingPop(context: Context): CenterPopupView(context) {
    /**
     * Becomes true only when the password button is tapped, and is read by the host's dismiss
     * callback.
     */
    var tips_pw = false
    override fun getImplLayoutId(): Int {
        return R.layout.main_account_setting_pop
    }

    override fun getMaxWidth(): Int {
        // The width is capped at 60% of the app screen width, for example 1080 px gives 648 px.
        return (ScreenUtils.getAppScreenWidth() * 0.6f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tips_pw).setOnClickListener {
            tips_pw = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // This runs on every dismissal, whichever button was used.
        context.hideSystemBars()
    }
}
