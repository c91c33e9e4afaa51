/*
 * Hosts the payment screen. A launcher puts a PayOrder into the intent, and onCreate reads it back
 * and hands it to a PayingViewHolder attached to the mPayingContainer panel, with this activity as
 * that holder's ContentViewProxy. Back presses are ignored while the panel's last content view has
 * a previous view, and a tap on mPayingZone finishes the activity. onDestroy releases the object
 * returned by SevenPlaySDK.onPaying() when the screen ends.
 */
package com.example.qiwan.sdk.main.paying

import android.app.Activity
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
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.paying.view_holder.PayingViewHolder
import order.PayOrder

/**
 * 支付界面
 */
class PayingActivity : GPlayBaseActivity(), ContentViewProxy {

    //支付全屏容器
    private var mRootContainer: ViewHolderPanelView? = null

    override fun addToParent(proxy: ContentViewProxy?) {
        super<ContentViewProxy>.addToParent(proxy)
    }

    /**
     * Returning early swallows the back press instead of stepping back. Only when the top view has
     * no mPreView, or the container is null, does the default handling close the activity.
     */
    override fun onBackPressedSupport() {
        //1.当前视图存在上一层视图时,不处理返回键
        val view: ViewHolderContentView? = mRootContainer?.getLastViewHolderContentView()
        if (view?.mPreView != null) {
            return
        }

        //2.其他时候直接返回关闭支付页面
        super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_seven_play_pay_activity_frame)

        //支付参数
        val payOrder: PayOrder = (intent.getSerializableExtra(mParam) as PayOrder)

        //支付容器
        mRootContainer = findViewById(R.id.mPayingContainer)
        // The holder is built only when the container view is found. setParam runs before
        // addToParent, so the order is already set when the holder is attached.
        mRootContainer?.let {
            val holder: PayingViewHolder = PayingViewHolder(this, it)
            holder.setParam(payOrder)
            holder.addToParent(this)
        }

        //全屏关闭支付
        findViewById<View>(R.id.mPayingZone).setOnClickListener { view: View? -> finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        SevenPlaySDK.onPaying().release()
    }

    override fun onReViews() {
        super<ContentViewProxy>.onReViews()
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ContentViewProxy>.onStateChanged(owner, event)
    }

    /**
     * Removing all content closes the whole activity instead of using the interface's default.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun removeFromParent() {
        super<ContentViewProxy>.removeFromParent()
    }

    override fun addToParent(view: ViewHolderContentView?) {
        super<ContentViewProxy>.addToParent(view)
    }

    companion object {
        private const val mParam: String = "mParam"

        /**
         * Delegates straight to start with the same arguments.
         */
        @JvmStatic
        fun entry(activity: Activity, payOrder: PayOrder) {
            start(activity, payOrder)
        }

        @JvmStatic
        fun start(mActivity: Activity, mParam: PayOrder) {
            val intent = Intent(mActivity, PayingActivity::class.java)
            intent.putExtra(PayingActivity.Companion.mParam, mParam)
            mActivity.startActivity(intent)
        }
    }
}
