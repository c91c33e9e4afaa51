/*
 * A fragment page that places a StoreExChangeV3ContentViewHolder inside a ViewHolderPanelView. It
 * also shows a button whose label the holder sets through the mApplyOrderText callback. Tapping
 * that button starts a ChargeFragment. The support visible and invisible callbacks forward to the
 * AnimatedPage page hooks, and each time the page becomes visible the holder's onFirstLoading
 * runs. The AnimatedPage and ContentViewProxy overrides only forward, via super<...>, to the named
 * interface's own implementation.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder.StoreExChangeV3ContentViewHolder
import pelvolia.AnimatedPage

class StoreExChangeV2Fragment : GPlayBaseFragment(), AnimatedPage, ContentViewProxy {
    private var mViewHolder: StoreExChangeV3ContentViewHolder? = null
    private var mRootContainer: ViewHolderPanelView? = null
    private var mMainApplyOrder: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int {
        return R.layout.main_store_exchange_v2_fragment_layout
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        mRootContainer = view.findViewById(R.id.mRootContainer)
        mMainApplyOrder = view.findViewById(R.id.main_apply_order)

        // The holder is created only when the container exists. Without a container, the callback
        // assignment and addViewHolder below do nothing.
        mRootContainer?.let { mViewHolder = StoreExChangeV3ContentViewHolder(_mActivity, it) }

        // Whatever label the holder passes in is written straight onto the apply button.
        mViewHolder?.mApplyOrderText = {
            mMainApplyOrder?.text = it
        }

        mViewHolder?.let { mRootContainer?.addViewHolder(this, it) }

        mMainApplyOrder?.setOnClickListener {
            // DebouncingUtils rejects repeated taps on the same view within a short window, so a
            // burst of taps starts at most one ChargeFragment.
            if (DebouncingUtils.isValid(it)) {
                start(ChargeFragment.newInstance())
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        //可见
        onPageSupportVisible()
        // This runs on every return to visibility, not only the first one.
        mViewHolder?.onFirstLoading()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        //不可见
        onPageSupportInvisible()
    }

    override fun title(): Int {
        return R.string.gift_floating_charge
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_charge
    }

    override fun pageId(): Int {
        return 3
    }

    /**
     * Holds the last value passed to onPageOpenedStatus; it is false until that method is first
     * called.
     */
    private var onViewOpened = false

    override fun onPageOpenedStatus(open: Boolean) {
        onViewOpened = open
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun addToParent(proxy: ContentViewProxy?) {
        super<ContentViewProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewHolderContentView?) {
        super<ContentViewProxy>.addToParent(view)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ContentViewProxy>.onStateChanged(source, event)
    }

    override fun onRootView(): View {
        // requireView throws if called before the view exists or after it is destroyed.
        return requireView()
    }

    override fun animateDuration(): Long {
        return super<AnimatedPage>.animateDuration()
    }

    override fun onPageSupportVisible() {
        super<AnimatedPage>.onPageSupportVisible()
    }

    override fun onPageSupportInvisible() {
        super<AnimatedPage>.onPageSupportInvisible()
    }

    override fun onReViews() {
        super<ContentViewProxy>.onReViews()
    }

    override fun removeAllFromParent() {
        super<ContentViewProxy>.removeAllFromParent()
    }

    override fun removeFromParent() {
        super<ContentViewProxy>.removeFromParent()
    }

    companion object {
        fun newInstance(): StoreExChangeV2Fragment {

            // The fragment is given an empty argument bundle.
            val args = Bundle()


            val fragment = StoreExChangeV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }
}
