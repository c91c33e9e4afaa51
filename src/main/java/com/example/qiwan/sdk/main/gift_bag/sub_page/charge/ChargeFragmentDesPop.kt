/*
 * A centered popup that shows a payment description: a title and an HTML-rendered body, both taken
 * from mChargeBean. The caller must assign mChargeBean before the popup is created, because
 * onCreate reads it only once. readOver turns true only when the read_over view is tapped, so the
 * caller can tell that close apart from other dismissals. Each dismissal hides the system bars
 * again.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView
import charge.ChargeResponse
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextBuilder
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextClickHandler
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextRenderer
import com.example.qiwan.sdk.R
import com.lxj.xpopup.core.CenterPopupView

class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {
    var mChargeBean: ChargeResponse? = null
    var readOver = false

    override fun getImplLayoutId(): Int {
        return R.layout.main_charge_fragment_des_pop
    }

    override fun getMaxWidth(): Int {
        // The popup is capped at half the app screen width, so a 1080 px wide screen gives 540.
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.read_over).setOnClickListener {
            readOver = true
            dismiss()
        }

        // With no bean, or no info inside it, the title and body get null text.
        findViewById<TextView>(R.id.mTitle).text = mChargeBean?.info?.payDescriptionTitle

        findViewById<TextView>(R.id.mDesTv).also {
            it.text = HtmlTextRenderer.render(
                HtmlTextBuilder()
                    .source(mChargeBean?.info?.payDescription)
                    .clickHandler(HtmlTextClickHandler(it, true))
            )
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        // Runs after the base dismiss handling, on every kind of close.
        context.hideSystemBars()
    }
}
