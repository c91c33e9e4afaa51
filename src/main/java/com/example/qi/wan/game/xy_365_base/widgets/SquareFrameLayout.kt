/*
 * Keeps a frame layout square: it measures with the width spec on both axes, then sets each side
 * to the smaller measured side.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.min

class SquareFrameLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(
    context, attributeSet, defStyleAttr
) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is used for both axes so the view stays square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        val width = measuredWidth
        val height = measuredHeight
        // For example, 300 by 280 measured gives 280 by 280.
        val size = min(width, height)
        setMeasuredDimension(size, size)
    }

}
