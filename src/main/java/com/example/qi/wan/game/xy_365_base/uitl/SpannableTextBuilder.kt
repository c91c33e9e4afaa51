/*
 * Builds styled text on top of a SpannableStringBuilder and keeps a list of target ranges, which
 * starts as the whole text. highlight replaces that list with the first occurrence of a substring.
 * Each style method then attaches a new span to every range in the list and returns the builder
 * for chaining. So call order decides what gets styled: styles set before highlight cover the
 * whole text, and styles set after it cover only the match. setClickSpan also switches the
 * TextView to LinkMovementMethod so taps reach the span, but the caller still has to assign the
 * builder as that view's text.
 */
package com.example.qi.wan.game.xy_365_base.uitl

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

class SpannableTextBuilder(val context: Context, text: String) : SpannableStringBuilder(text) {
    private var color = 0
    private val spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    /**
     * Ranges are start-inclusive and end-exclusive pairs, initially (0, text length).
     */
    private val ranges = mutableListOf<Pair<Int, Int>>(0 to text.length)

    override val length: Int
        get() = super.length

    override operator fun get(index: Int): Char = super.get(index)

    fun setColor(colorID: Int): SpannableTextBuilder {
        color = ContextCompat.getColor(this.context, colorID)
        // A new span object is created for each range because setting the same instance again
        // would only move it.
        for ((start, end) in ranges) {
            setSpan(ForegroundColorSpan(color), start, end, spanFlags)
        }
        return this
    }

    fun setBold(): SpannableTextBuilder {
        for ((start, end) in ranges) {
            setSpan(StyleSpan(Typeface.BOLD), start, end, spanFlags)
        }
        return this
    }

    fun setAbsoluteSize(size: Int): SpannableTextBuilder {
        for ((start, end) in ranges) {
            setSpan(AbsoluteSizeSpan(size, true), start, end, spanFlags)
        }
        return this
    }

    fun highlight(highLightText: String): SpannableTextBuilder {
        ranges.clear()
        val htString = this.toString()
        // Only the first match is used, so for "Hello world" and "world" the range becomes (6,
        // 11).
        val start = htString.indexOf(highLightText)
        val end = start + highLightText.length
        ranges.add(Pair(start, end))
        return this
    }

    fun setClickSpan(textView: TextView, colorID: Int, onTextClickListener: () -> Unit): SpannableTextBuilder {
        for ((start, end) in ranges) {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onTextClickListener()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, colorID)
                    ds.isUnderlineText = false
                    ds.clearShadowLayer()
                }
            }, start, end, spanFlags)
        }
        textView.highlightColor = Color.TRANSPARENT
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }


}
