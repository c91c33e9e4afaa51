/*
 * A text view that always draws with simulated bold by turning on fake-bold on its own paint once,
 * at construction.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class FakeBoldText@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0): AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        paint.isFakeBoldText = true
    }
}
