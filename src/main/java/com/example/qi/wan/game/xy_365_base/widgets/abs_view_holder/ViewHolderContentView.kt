/*
 * FrameLayout that wraps one holder's layout and carries the back-stack links: its owning proxy,
 * the view it covers, and the proxy that manages removal.
 */
package com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ViewHolderContentView : FrameLayout {
     var mProxy: ContentViewProxy? = null//当前视图的代理
     var mPreView: ViewHolderContentView? = null
     var mCurrentProxy: ContentViewProxy? = null


    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        // The other constructors delegate here, so every instance starts hidden.
        setVisibility(GONE) //保证插入到容器中时，不显示出来
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

}
