/*
 * Shows a web page inside a panel whose header has the app icon, a left title and an optional
 * right-hand button. The content view is hidden at construction. initView binds the child views,
 * fills the header, loads url and wires both buttons to onClick. url, leftTitle, rightTitle and
 * isHalfWidth are read only in initView and layoutParams, so they must be set before those run.
 * Each removal path releases the embedded web view after the base class has removed the panel.
 */
package com.example.qiwan.sdk.main.h5.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.widget.SevenPlayWebView

class SevenPlayWebViewViewHolder(
    context: Context,
    mParentView: ViewGroup
) : AbsViewHolder(context, mParentView), View.OnClickListener {

    /**
     * These view references stay null until initView binds them, which is why every use is a safe
     * call.
     */
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: SevenPlayWebView? = null
    private var mWebViewSw: TextView? = null
    /**
     * Read once in initView, so changing it later does not reload the page.
     */
    var url: String = ""
    var leftTitle: String = ""
    /**
     * An empty value hides the right-hand button in setUi instead of showing a blank one.
     */
    var rightTitle: String = ""
    /**
     * When true, layoutParams uses half the screen width, so a 1080 px wide screen gives a 540 px
     * panel; otherwise the panel fills its parent.
     */
    var isHalfWidth = false

    init {
        mContentView?.visibility = View.GONE
    }

    /**
     * Must run after the views are bound, since it writes through the fields set in initView.
     */
    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mContentView?.also {
            AnimUtils.playEnterAnim(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_web_view_1
    }

    override fun initView() {
        mIcon = mContentView?.findViewById(R.id.seven_pay_webview_icon)
        mTitle = mContentView?.findViewById(R.id.seven_pay_webview_title)
        mWebView = mContentView?.findViewById(R.id.seven_pay_WebViewFrame)
        mWebViewSw = mContentView?.findViewById(R.id.seven_pay_webview_sw)
        setUi()

        // The page loads only after the header is filled.
        mWebView?.loadPage(url)
        val viewIdArray = intArrayOf(R.id.seven_pay_webview_back, R.id.seven_pay_webview_sw)
        for (id in viewIdArray) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val l = super.layoutParams()
        l.height = ViewGroup.LayoutParams.MATCH_PARENT
        l.width = if (isHalfWidth) {
            (ScreenUtils.getScreenWidth() * 0.5f).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        return l
    }

    override fun onClick(v: View?) {
        val viewId : Int? = v?.id
        // Back removes only this panel. The right-hand button calls userClear and then finishes
        // the whole host activity; mContext must be an Activity or the cast throws.
        if (viewId == R.id.seven_pay_webview_back) {
            removeFromParent()
        }else if (viewId == R.id.seven_pay_webview_sw) {
            val activity = (mContext as Activity)
            SevenPlaySDK.userEvent().userClear(activity)
            activity.finish()
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The web view is released after the base removal, so it is not reused once the panel is
        // gone.
        mWebView?.release()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.release()
    }
}
