/*
 * Wraps an inflated layout in a clickable ViewHolderContentView and manages showing, stacking and
 * removing it inside mParentView. The constructor inflates the layout at once, while addToParent
 * attaches the wrapper, runs the enter animation and, on the first add only, calls initView and
 * starts observing the activity lifecycle. Holders link into a back stack through the wrapper's
 * mPreView and mCurrentProxy, and the removal methods walk these links to restore or tear down
 * earlier holders.
 */
package com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils

/**
 * @ description:继承此类实现业务UI的显示及其对应状态的销毁
 * 自定义的View可以继承此抽象（AbsViewHolder）实现对于自定义View的复用。
 * 子类实现initView()方法用于调用此View中的initView（）方法，如activity的onCreate中调用
 */
abstract class AbsViewHolder(val mContext: Context, val mParentView: ViewGroup) : ContentViewProxy {

    /**
     * Makes initView and addObserver run once per holder even when it is added several times.
     */
    private var isInitView = false

    /**
     * This wrapper is what actually joins the parent, and it holds the chain links that the
     * removal methods read.
     */
    var mContentView: ViewHolderContentView? = null

    private var mTag = ""

    init {
        mTag = javaClass.simpleName
        //初始化一个ViewHolderContentView来装业务View
        mContentView = ViewHolderContentView(mContext).apply {
            //自身也可点击，否则点击事件将会传递到父container中
            isClickable = true
        }
        // getLayoutId runs during superclass construction, so it must not depend on subclass
        // properties, which are not initialized yet.
        val rootView = LayoutInflater.from(mContext)
            .inflate(getLayoutId(), mParentView,
                false /*注意此处，为什么是false?因为子类View填充如果是true的话，系统会将其添加到 mParentView 中*/)
        // The layout fills the wrapper, and the wrapper's own size comes from layoutParams() when
        // it is added.
        val lp = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        mContentView?.addView(rootView, lp)
    }

    //添加跟随者页面的生命周期（装载他的activity的声明周期）
    private fun addObserver() {
        if (mContext is AppCompatActivity) {
            //只对appCompatActivity添加生命周期监听
            mContext.lifecycle.addObserver(this)
        }

    }

    /**
     * Both removal methods call this first, so lifecycle events stop before the wrapper leaves its
     * parent.
     */
    private fun removeObserver() {
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.removeObserver(this)
        }
    }

    /**
     * This is the path used by ViewHolderPanelView. It records the caller as mCurrentProxy and
     * adds the wrapper without a parent check, so the wrapper must be detached first or addView
     * throws IllegalStateException.
     */
    override fun addToParent(mProxy: ContentViewProxy?) {
        mContentView?.mCurrentProxy = mProxy
        mContentView?.mProxy = this
        mContentView?.apply {
            mParentView.addView(this, layoutParams())
        }
        // With null, no earlier view is hidden and only this wrapper's show animation runs.
        enterInAnim(null)
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    open fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.let { AnimUtils.hideWithAnim(it) }
        mContentView?.let { AnimUtils.showWithAnim(it) }
    }

    /**
     * Reverses enterInAnim by showing the covered view again and hiding this one.
     */
    open fun exitAnim() {
        mContentView?.mPreView?.let { AnimUtils.showWithAnim(it) }
        mContentView?.let { AnimUtils.hideWithAnim(it) }
    }

    //默认FrameLayout.LayoutParams.WRAP_CONTENT，子类可以重写
    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    }

    override fun onReViews() {
        super.onReViews()
    }

    /**
     * Detaches the wrapper from whichever parent holds it and does nothing if it is unattached.
     * mPreView and isInitView are kept, so a later add skips initView.
     */
    open fun onRemove() {
        (mContentView?.parent as ViewGroup?)?.apply {
            removeView(mContentView);
        }
        mContentView?.mCurrentProxy = null
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) =
        super.onStateChanged(owner, event)

    /**
     * When there is a previous view, this delegates to the proxy stored on that wrapper, which
     * repeats the same test one level down, and then clears this wrapper's link.
     */
    override fun removeAllFromParent() {
        removeObserver()
        if (mContentView?.mPreView != null) {
            mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
        } else if (mContentView?.mCurrentProxy === this) {
            // Added with no previous view, this holder is the bottom of its own chain.
            onRemove()
        } else {
            // Reached when another proxy added this holder, so teardown is handed to that caller.
            mContentView?.mCurrentProxy?.removeAllFromParent()
        }
    }

    /**
     * Removes only this top holder; with a covered view, that view is animated back and its
     * holder's onReViews lets it restore state.
     */
    override fun removeFromParent() {
        removeObserver()
        if (mContentView?.mPreView == null) {
            // mPreView被销毁了,移除自身
            mContentView?.mCurrentProxy?.removeAllFromParent()
            onRemove()
        } else {
            exitAnim()
            // 把mPreView的状态恢复
            mContentView?.mPreView?.mProxy?.onReViews()
            onRemove()

        }
    }

    /**
     * Stack push, for example: A is pushed with null, then B with A's wrapper. B.removeFromParent
     * then shows A, calls A's onReViews and detaches B. The parent check lets a detached holder be
     * pushed again.
     */
    override fun addToParent(mPreView: ViewHolderContentView?) {
        mContentView?.mPreView = mPreView
        mContentView?.mCurrentProxy = this
        mContentView?.mProxy = this
        if (mContentView != null && mContentView!!.parent == null) {
            val layoutParams = layoutParams()
            mContentView?.layoutParams = layoutParams
            mParentView.addView(mContentView, layoutParams)

        }
        enterInAnim(mPreView)
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    /**
     * ViewHolder中的ContentView对应的布局文件ID
     */
    abstract fun getLayoutId(): Int

    /**
     * Runs after the first add and enter animation, so the inflated views are already attached.
     */
    abstract fun initView()

}
