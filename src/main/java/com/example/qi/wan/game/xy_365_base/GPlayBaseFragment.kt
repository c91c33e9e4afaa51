/*
 * Abstract base fragment that inflates getLayoutId without attaching it and runs onInitView only
 * once per instance. lazyInit runs the first time the fragment is both resumed and visible.
 * Visibility comes from onHiddenChanged, onSupportVisible and onSupportInvisible, or from isHidden
 * at resume until a support callback has arrived; every path ends in judgeLazyInit. Back presses
 * and start calls are routed up to parent fragments or the activity.
 */
package com.example.qi.wan.game.xy_365_base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qiwan.sdk.R

import me.jessyan.autosize.internal.CustomAdapt
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import app.AppContextHolder

abstract class GPlayBaseFragment : SupportFragment(),CustomAdapt {
    /**
     * Once a support visibility callback has run, onResume stops deriving visibility from
     * isHidden.
     */
    private var isCallUserVisibleHint = false
    /**
     * Never reset, so a view created again (for example after returning from the back stack) does
     * not call onInitView a second time.
     */
    private var isInitView = false
        //是否调用过onResume()
    public var isCallResume = false
        //可见的
    private var isVisibleToUser = false
    /**
     * Set after lazyInit and never cleared here, so lazyInit runs at most once unless a caller
     * resets it.
     */
    public var isLoaded = false//是否加载完了

    /**
     * Starts true; cleared after the last-entry back press, so later presses take the plain
     * delegation path and return true.
     */
    var mSuperBackPressedSupport: Boolean = true

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun isBaseOnWidth() = true
    override fun getSizeInDp(): Float {
        return AppContextHolder.getContext().resources.getInteger(R.integer.g_base_screen_width) * 1.0f
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = !hidden

        judgeLazyInit()
    }

    override fun onBackPressedSupport(): Boolean {
        val childManager = childFragmentManager
        val activityManager = _mActivity.supportFragmentManager
        val backStackEntryCount = activityManager.backStackEntryCount
        val childBackStackEntryCount = childManager.backStackEntryCount
        if (mSuperBackPressedSupport) {
            // Example: a child stack of 2 pops one child and returns true, keeping the event
            // inside this fragment.
            if (childBackStackEntryCount > 1) {
                popChild()
            } else if (backStackEntryCount > 1) {
                // A parent ISupportFragment decides first, and its result is returned as is;
                // otherwise the activity handles the press, or this fragment is popped.
                val parent = parentFragment
                if (parent is ISupportFragment) {
                    return parent.onBackPressedSupport()
                }
                val activity = _mActivity
                if (activity is GPlayBaseActivity) {
                    activity.onBackPressedSupport()
                } else {
                    pop()
                }
            } else {
                val parent = parentFragment
                if (parent is ISupportFragment) {
                    return parent.onBackPressedSupport()
                }
                val activity = _mActivity
                if (activity is GPlayBaseActivity) {
                    activity.onBackPressedSupport()
                } else {
                    pop()
                }
                // Reached only when no parent fragment took the press; the method then returns
                // false.
                mSuperBackPressedSupport = false
            }
            return mSuperBackPressedSupport
        }
        // Flag already cleared: the press goes straight to the parent, the activity or pop, and is
        // reported as handled.
        val parent = parentFragment
        if (parent is ISupportFragment) {
            return parent.onBackPressedSupport()
        }
        val activity = _mActivity
        if (activity is GPlayBaseActivity) {
            activity.onBackPressedSupport()
        } else {
            pop()
        }
        return true
    }

    /**
     * 使用getLayoutId()提供的布局创建View
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With attachToRoot false, container only supplies layout params; the fragment framework
        // adds the view.
        return inflater.inflate(getLayoutId(), container, false)
    }
    open fun onInitView(view: View, savedInstanceState: Bundle?) {}


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //防止fragment上的事件穿透到下层。
        view.isClickable = true

        if (!isInitView) {
            onInitView(view, savedInstanceState)
            isInitView = true
        }

    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Uses the application context so the Glide call does not depend on the fragment's
        // lifecycle.
        Glide.with(AppContextHolder.getContext()).onLowMemory()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }




    override fun onResume() {
        super.onResume()
        hideSysUI()
        // Never reset here, so after the first resume only visibility gates lazy init.
        isCallResume = true
        if (!isCallUserVisibleHint) {
            isVisibleToUser = !isHidden
        }
        judgeLazyInit()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isVisibleToUser = false
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        isVisibleToUser = true
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    private fun hideSysUI() {
        _mActivity.hideSystemBars()
    }

    private fun judgeLazyInit() {
        // Example: a fragment resumed while hidden waits until onHiddenChanged(false) or
        // onSupportVisible makes it visible.
        if (!isLoaded && isVisibleToUser && isCallResume) {
            lazyInit()
            isLoaded = true
        }
    }


    open fun lazyInit() {}


    /**
     * A nested fragment passes the start call to its GPlayBaseFragment parent, and this repeats up
     * to the outermost one, which starts the new fragment itself.
     */
    override fun start(toFragment: ISupportFragment?) {
        val fragment = parentFragment
        // 交给父Fragment去启动
        if (fragment is GPlayBaseFragment) {
            fragment.start(toFragment)
        } else {
            super.start(toFragment)
        }

    }

}
