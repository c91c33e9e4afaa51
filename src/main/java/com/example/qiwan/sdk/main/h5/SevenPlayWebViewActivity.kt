/*
 * Hosts a web page in an activity whose root panel view holds a SevenPlayWebViewViewHolder.
 * Callers build the launch Intent through createIntent, which stores the url, the titles and the
 * half-width flag as extras. onCreate reads these back with defaults (empty strings, false) and
 * then attaches the holder. The activity acts as the holder's ContentViewProxy: most proxy calls
 * go to the interface defaults, but removeAllFromParent closes the activity. Back presses are
 * swallowed while the top panel view still has a previous view.
 */
package com.example.qiwan.sdk.main.h5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.h5.view_holder.SevenPlayWebViewViewHolder

class SevenPlayWebViewActivity : GPlayBaseActivity(), ContentViewProxy {

    companion object {
        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String,
            rightTitle: String,
            isHalfWidth: Boolean,
            url: String
        ): Intent {
            val intent = Intent(mContext, SevenPlayWebViewActivity::class.java)
            intent.putExtra("leftTitle", leftTitle)
            intent.putExtra("rightTitle", rightTitle)
            intent.putExtra("url", url)
            intent.putExtra("isHalfWidth", isHalfWidth)
            // Needed when start is given a non-Activity context, where starting an activity
            // without a new task throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        /**
         * Always launches at full width. With only a context it passes empty strings for the url
         * and both titles.
         */
        @JvmStatic
        fun start(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            url: String = ""
        ) {
            mContext.startActivity(createIntent(mContext, leftTitle, rightTitle, false, url))
        }

        /****
         * @param leftTitle 标题
         * @param rightTitle 右标题
         * @param isHalfWidth 是否为半屏模式
         * @param url webview的url
         */
        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle: String,
            rightTitle: String,
            isHalfWidth: Boolean,
            url: String,
            requestCode: Int
        ) {
            // Starts from createIntent so that the extras match those from start. The result later
            // reaches the caller's onActivityResult under requestCode.
            val intent = createIntent(mActivity, leftTitle, rightTitle, isHalfWidth, url);
            intent.putExtra("isHalfWidth", isHalfWidth)
            // A result can't come back across tasks, and an Activity needs no new task.
            intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mActivity.startActivityForResult(intent, requestCode)
        }
    }

    private var mRootContainer: ViewHolderPanelView? = null
    private var mWebView: SevenPlayWebViewViewHolder? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_seven_play_web_view_frame)
        val mRootContainerFrame = findViewById<ViewHolderPanelView>(R.id.mRootContainerFrame)
        mRootContainer = mRootContainerFrame
        // If the layout has no mRootContainerFrame, mWebView stays null, and every later use goes
        // through ?. so that onCreate only sets the mFrame click listener.
        mRootContainerFrame?.let {
            mWebView = SevenPlayWebViewViewHolder(this, it)
        }
        // The extras are copied onto the holder before addToParent is called. For example, an
        // Intent from start() gives an empty url, empty titles and isHalfWidth false.
        mWebView?.url = intent.getStringExtra("url") ?: ""
        mWebView?.rightTitle = intent?.getStringExtra("rightTitle") ?: ""
        mWebView?.leftTitle = intent?.getStringExtra("leftTitle") ?: ""
        mWebView?.isHalfWidth = intent.getBooleanExtra("isHalfWidth", false)
        mWebView?.addToParent(this)
        // Any click that reaches mFrame finishes the activity.
        findViewById<View>(R.id.mFrame).setOnClickListener {
            finish()
        }
    }

    override fun addToParent(view: ViewHolderContentView?) {
        super<ContentViewProxy>.addToParent(view)
    }

    override fun onBackPressedSupport() {
        // If the panel's top content view has a previous view, this returns without calling super,
        // so the activity stays open. Only when there is no such view, or no panel, does the
        // default back handling run.
        val view = mRootContainer?.getLastViewHolderContentView()
        view?.let {
            if (view.mPreView != null) {
                return
            }
        }
        super.onBackPressedSupport()
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ContentViewProxy>.onStateChanged(owner, event)
    }

    override fun addToParent(proxy: ContentViewProxy?) {
        super<ContentViewProxy>.addToParent(proxy)
    }

    override fun onReViews() {
        super<ContentViewProxy>.onReViews()
    }

    override fun removeFromParent() {
        super<ContentViewProxy>.removeFromParent()
    }

    /**
     * Removing everything from this proxy ends the whole activity instead of clearing the views
     * one by one.
     */
    override fun removeAllFromParent() {
        finish()
    }
}
