/*
 * Turns line-count changes into one callback each: after the superclass lays the text out,
 * onLayout reads the fresh count and compares it with the last one reported.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that reports its line count after each layout in which the count changed.
 */
class LineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    private var lineCountChange: ((Int) -> Unit)? = null
    /**
     * Starts at -1, which no real count equals, so the first layout always reports, even a count
     * of 0.
     */
    private var reportedLineCount = -1

    /**
     * A listener set after the first layout hears only later changes, since the count already
     * recorded is not sent again.
     */
    fun setLineCountChange(lineCountChange: (Int) -> Unit) {
        this.lineCountChange = lineCountChange
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val count = lineCount
        if (count != reportedLineCount) {
            reportedLineCount = count
            lineCountChange?.invoke(count)
        }
    }
}
