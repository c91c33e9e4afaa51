/*
 * Base float view: a FrameLayout whose updatePosition and onClick hooks do nothing until a
 * subclass overrides them.
 */
package com.example.qiwan.sdk.main.floatview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class SevenPlayFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    open fun updatePosition(isOnLeft: Boolean, isActionDown: Boolean) {}

    open fun onClick() {}
}
