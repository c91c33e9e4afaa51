/*
 * A fragment page that also implements AnimatedPage. On its first lazy init it writes its title
 * string into mTitle. It reports a fixed title, icon and page id, and it stores the opened state
 * that the host sets through onPageOpenedStatus and reads back through isPageOpened. The
 * visibility callbacks and the animation duration go explicitly to AnimatedPage's default
 * implementations.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.square

import android.os.Bundle
import android.view.View
import android.widget.TextView
import pelvolia.AnimatedPage
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qiwan.sdk.R

class SquareFragment : GPlayBaseFragment(), AnimatedPage {

    companion object {
        fun newInstance(): SquareFragment {
            val bundle = Bundle()
            val fragment = SquareFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_square_fragment
    }

    /**
     * Guards onLazyInitView so that the title text is set only once, even if the lazy-init
     * callback runs again.
     */
    private var isInit = false
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (isInit) {
            return
        }
        isInit = true
        val mTitle = view?.findViewById<TextView>(R.id.mTitle)
        mTitle?.setText(title())
    }

    override fun title(): Int {
        return R.string.gift_floating_square
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_square
    }

    override fun pageId(): Int {
        return 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun onRootView(): View {
        // requireView throws IllegalStateException while the fragment has no view, so callers may
        // use this only between view creation and destruction.
        return requireView()
    }

    override fun animateDuration(): Long {
        return super<AnimatedPage>.animateDuration()
    }

    /**
     * False until the host first calls onPageOpenedStatus.
     */
    private var onViewOpened = false
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onPageSupportVisible() {
        super<AnimatedPage>.onPageSupportVisible()
    }

    override fun onPageSupportInvisible() {
        super<AnimatedPage>.onPageSupportInvisible()
    }
}
