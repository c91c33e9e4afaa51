/*
 * Builds the pay page panel: a header with the app's icon and name, a back button, and a
 * PayWebView filling web_container. The owning activity sets the referer, pay type, URL and
 * half-screen mode through the chained setters. These must run before initView loads the page and
 * layoutParams sizes the panel. Closing the panel by either remove method releases the web view
 * after the base class has detached it.
 */
package com.example.qiwan.sdk.chanel.paying.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.paying.PayBackListener
import com.example.qiwan.sdk.chanel.paying.ui.widgets.PayWebView

class PayWebViewViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), View.OnClickListener {

    /**
     * Inputs for loadPayPage and layoutParams; they stay empty or false until the setters run.
     */
    private var mReferer = ""
    private var mPayType = ""
    private var mUrl = ""
    private var isHalf = false


    private var mPayWebView: PayWebView? = null

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Half mode pins the panel to the start edge at half the app width, so 1080 px wide gives
        // 540 px; otherwise the panel fills the width. Height is the full app height either way.
        return super.layoutParams().apply {
            if (isHalf) { // 半屏显示
                gravity = Gravity.START
                height = ScreenUtils.getAppScreenHeight()
                width = (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
            } else {
                height = ScreenUtils.getAppScreenHeight()
                width = ScreenUtils.getAppScreenWidth()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_seven_play_pay_web_view
    }

    override fun initView() {
        mContentView?.findViewById<ImageView>(R.id.seven_play_web_view_icon)?.also {
            it.setImageResource(AppUtils.getAppIconId())
        }
        mContentView?.findViewById<TextView>(R.id.seven_play_web_view_title)?.also {
            it.text = AppUtils.getAppName()
        }

        val webContainer = mContentView?.findViewById<ViewGroup>(R.id.web_container)
        // The web view is created in code and added to web_container at match-parent size, then
        // loads the page from the three stored fields.
        mPayWebView = PayWebView(mContext).also { webView ->
            webContainer?.addView(webView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }

        mPayWebView?.loadPayPage(mReferer, mPayType, mUrl)

        listOf(R.id.seven_play_web_view_back).also {
            for (i in it) {
                mContentView?.findViewById<View>(i)?.setOnClickListener(this)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_web_view_back -> {
                // A host that is a PayBackListener records the back result first; the panel is
                // removed in either case.
                if (mContext is PayBackListener) {
                    (mContext as PayBackListener).pageBack()
                }
                removeFromParent()
            }
        }
    }


    /**
     * 设置结果
     */
    private fun setOnResult(result: Boolean) {
        val activity = mContext as Activity

        activity.setResult(55, Intent().apply {
            putExtra("PayWebViewResult", result)
        })
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayWebView?.also {
            it.releaseWebView()
        }

    }

    /**
     * Both removal paths release the web view only after the base class has removed the view.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        mPayWebView?.also {
            it.releaseWebView()
        }
    }

    /**
     * Each setter returns this so PayWebViewActivity can chain them before addToParent.
     */
    fun setUrl(mUrl: String): PayWebViewViewHolder {
        this.mUrl = mUrl
        return this
    }

    fun setPayType(mPayType: String): PayWebViewViewHolder {
        this.mPayType = mPayType
        return this
    }

    fun isByHalf(isHalf: Boolean): PayWebViewViewHolder {
        this.isHalf = isHalf
        return this
    }


    fun setReferer(mReferer: String): PayWebViewViewHolder {
        this.mReferer = mReferer
        return this
    }
}
