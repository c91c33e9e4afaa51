/*
 * Container that treats its ViewHolderContentView children as a stack, with the last such child on
 * top; adding a holder is delegated to AbsViewHolder.
 */
package com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * @ description: 容器View，适合子类集成并定制业务Container的View,任何对它及其依赖View的操作均应该调用此View类来完成
 */
open class ViewHolderPanelView : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    //返回栈顶的viewHolder
    fun getLastViewHolderContentView(): ViewHolderContentView? {
        // Scans from the last child, since later children draw on top, skipping other view types;
        // returns null when there is no wrapper.
        for (i in (childCount - 1) downTo 0) {
            val childAt: View = getChildAt(i)
            if (childAt is ViewHolderContentView) {
                return childAt
            }
        }
        return null
    }

    /**
     * @param mCurrentProxy : 来自谁的跳转,跳转时可能需要了解
     */
    fun addViewHolder(mCurrentProxy: ContentViewProxy?, mAbsViewHolder: AbsViewHolder) {
        // The proxy overload records mCurrentProxy as the caller, and the holder adds itself to
        // its own mParentView, which need not be this panel.
        mAbsViewHolder.addToParent(mCurrentProxy)
        //初始化mAbsViewHolder的View及生命周期等各种条件
    }

}
