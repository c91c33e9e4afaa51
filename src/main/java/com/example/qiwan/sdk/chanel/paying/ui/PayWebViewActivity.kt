/*
 * Hosts the pay web page in a full-screen or half-screen panel and reports back navigation to the
 * caller. onCreate passes the launch extras to a PayWebViewViewHolder placed in the root
 * container. The holder's back button and the system back key both end in pageBack, which sets
 * result code 55 with PAY_WEB_VIEW_BACK.
 */
package com.example.qiwan.sdk.chanel.paying.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.paying.PayBackListener

class PayWebViewActivity : GPlayBaseActivity(), ContentViewProxy, PayBackListener {

    private var mRootContainer: ViewHolderPanelView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_seven_play_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mRootContainer?.also {
            // Every value is set before addToParent attaches the holder; missing string extras
            // become "" and isHalf defaults to false.
            PayWebViewViewHolder(this, it)
                .setUrl(intent.getStringExtra("mUrl") ?: "")
                .setPayType(intent.getStringExtra("mPayType") ?: "")
                .isByHalf(intent.getBooleanExtra("isHalf", false))
                .setReferer(intent.getStringExtra("mReferer") ?: "")
                .addToParent(this)
        }
    }

    /**
     * 监听界面返回
     */
    override fun onBackPressedSupport() {
        // While the last holder's content view has a mPreView, back is swallowed here, and neither
        // the result nor the default back handling runs.
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) {
            return
        }
        pageBack()
        super.onBackPressedSupport()
    }

    override fun pageBack() {
        setResult(55, Intent().apply {
            putExtra("PAY_WEB_VIEW_BACK", true)
        })
    }

    /**
     * Removing everything from this proxy closes the whole activity.
     */
    override fun removeAllFromParent() {
        finish()
    }


    companion object {

        @JvmStatic
        fun entry(mContext: Context, mReferer: String, mPayType: String, mUrl: String, isHalf: Boolean) {
            // startActivity returns no result, so result code 55 reaches a caller only when it
            // launches createIntent for a result.
            createIntent(mContext, mReferer, mPayType, mUrl, isHalf).also {
                mContext.startActivity(it)
            }
        }

        @JvmStatic
        fun createIntent(mContext: Context, mReferer: String, mPayType: String, mUrl: String, isHalf: Boolean): Intent {
            return Intent(mContext, PayWebViewActivity::class.java)
                .apply {
                    putExtra("mReferer", mReferer)
                    putExtra("mPayType", mPayType)
                    putExtra("mUrl", mUrl)
                    putExtra("isHalf", isHalf)
                }
        }

    }

}
