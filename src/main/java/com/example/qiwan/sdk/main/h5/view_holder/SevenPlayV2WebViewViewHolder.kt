/*
 * Shows a web page inside a layered panel view. The holder inflates main_seven_play_web_view_2,
 * starts hidden, and fades in over the previous content view. initView binds the views, applies
 * the titles, loads url, and polls until the page reports finished, then fades out the progress
 * bar. url and the left title come from chained setters, which must run before initView reads
 * them. The back button removes this holder, and the right-title button clears the user and
 * finishes the hosting activity. Both removal paths release the web view.
 */
package com.example.qiwan.sdk.main.h5.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.widget.SevenPlayWebView

class SevenPlayV2WebViewViewHolder(
    context: Context,
    mParentView: ViewGroup
) : AbsViewHolder(context, mParentView), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_web_view_2
    }

    /**
     * Crossfades: the previous content view fades out while this holder's content fades in. When
     * there is no previous view, only the fade-in runs.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.let {
            AnimUtils.fadeOut(mPreView)
        }
        mContentView?.let {
            AnimUtils.fadeIn(it)
        }
    }

    init {
        // Starts hidden so the content stays invisible until enterInAnim fades it in.
        mContentView?.visibility = View.GONE
    }

    private var mProgressBar: ProgressBar? = null;
    private var mIcon: ImageView? = null;
    private var mTitle: TextView? = null;
    private var mWebView: SevenPlayWebView? = null;
    private var mWebViewSw: TextView? = null;
    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.seven_play_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.seven_play_web_view_title)
        mWebView = mContentView?.findViewById(R.id.seven_play_web_view_frame);
        mWebViewSw = mContentView?.findViewById(R.id.seven_play_web_view_sw);
        // Clears both the background colour and the drawable's alpha so that the content behind
        // the holder shows through the page.
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0;
        setUi();
        Log.d(TAG, "initView: $url")
        mWebView?.loadPage(url);
        val ids = intArrayOf(R.id.seven_play_web_view_back, R.id.seven_play_web_view_sw)
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
        // An exception from starting the poll is printed and swallowed, so initView still
        // completes.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Polls every 500 ms until the page has finished loading, then hides the progress bar
    private fun onWebViewStyle() {
        // A null mWebView compares unequal to false, so without a web view the bar fades out at
        // once. Otherwise the check reposts itself every 500 ms for as long as onPageFinished
        // stays false.
        if (mWebView?.onPageFinished == false) {
            mWebView?.postDelayed({ onWebViewStyle() }, 500)
            return
        }
        mProgressBar?.apply {
            AnimUtils.fadeOut(this)
        }
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.setText(leftTitle)
        mWebViewSw?.setText(rightTitle)

        // An empty rightTitle hides the right-side button entirely instead of showing an empty
        // label.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    private var isHalfWidth = false;

    /**
     * Height always fills the parent. With isHalfWidth true on a 1080 px wide screen, the width
     * becomes (1080 * 0.5f).toInt() = 540; otherwise the width is MATCH_PARENT.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        //屏幕的一半
        params.width =
            if (isHalfWidth) (ScreenUtils.getScreenWidth() * 0.5f).toInt() else FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    private var url: String = ""
    private var leftTitle: String = ""
    private var rightTitle: String = ""

    /**
     * Returns this so that calls can be chained, for example setWebUrl(u).setTitleTxt(t). The
     * value is only read when initView runs.
     */
    fun setWebUrl(url: String): SevenPlayV2WebViewViewHolder {
        this.url = url
        return this
    }

    fun setTitleTxt(leftTitle: String): SevenPlayV2WebViewViewHolder {
        this.leftTitle = leftTitle
        return this
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_web_view_back -> {
                removeFromParent();
            }
            R.id.seven_play_web_view_sw -> {
                // The cast throws ClassCastException if the holder was built with a non-Activity
                // context. Otherwise the user is cleared through SevenPlaySDK and that activity is
                // finished.
                val mContext = mContext as Activity
                SevenPlaySDK.userEvent().userClear(mContext)
                mContext.finish()
            }
        }
    }

    override fun removeFromParent() {
        // The base removal runs first and the web view is released after it, so leaving through
        // the back button frees the page.
        super.removeFromParent()
        mWebView?.release()
    }

    override fun removeAllFromParent() {
        // Same order as removeFromParent, so removing all layers also releases this holder's web
        // view.
        super.removeAllFromParent()
        mWebView?.release()
    }


    companion object {
        private const val TAG = "V2WebViewViewHold"
    }
}
