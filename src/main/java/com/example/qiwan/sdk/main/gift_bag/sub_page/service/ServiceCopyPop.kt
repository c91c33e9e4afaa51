/*
 * Centered popup with one tappable line of text that names mTitle. Tapping it sets onIntent to
 * true and dismisses the popup, so a caller can read onIntent after dismissal to tell a tap from
 * any other close. Every dismissal hides the system bars again.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service

import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.lxj.xpopup.core.CenterPopupView

class ServiceCopyPop(context: Context) : CenterPopupView(context) {

    var mTitle:String=""
    private var mCopyTxt: TextView?=null
    var onIntent:Boolean=false

    override fun getImplLayoutId(): Int {
        return R.layout.main_seven_play_service_copy_pop
    }

    override fun getMaxWidth(): Int {
        // Caps the width at 40% of the app screen width; for example, 1920 px becomes 768 px.
        return (ScreenUtils.getAppScreenWidth() * 0.4f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        mCopyTxt=findViewById(R.id.seven_play_copy_txt)
        // mTitle is read only here, so it must be assigned before the popup is created.
        mCopyTxt?.text=SevenPlaySDK.getContext().getString(R.string.seven_play_third_app_intent_to,mTitle)
        mCopyTxt?.setOnClickListener {
            onIntent=true
            dismiss()
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSystemBars()
    }
}
