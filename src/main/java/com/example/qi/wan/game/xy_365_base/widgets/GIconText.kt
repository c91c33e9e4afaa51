/*
 * Shows a text view with compound icons scaled to one size and optionally tinted. Init takes the
 * relative drawables set in XML, sizes and tints each one, and applies all four. Later replacement
 * of the start or top icon goes through the same scale-and-tint steps. Every update reapplies the
 * full stored array.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.example.qiwan.sdk.R

class GIconText@JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int=0
) : AppCompatTextView(context,attributeSet,defStyleAttr){

    companion object {
        /**
         * Used as a marker color: a tint equal to it means no tint is applied.
         */
        const val NO_TINT_COLOR_ID = android.R.color.transparent
    }

    /**
     * A dp default that init turns into the pixel fallback and then overwrites with the
     * attribute's pixel value.
     */
    private var iconSize = 20f

    private var iconColor = 0

    private var iconColorFilter: ColorFilter?=null

    /**
     * Holds start, top, end, bottom in relative order and is passed positionally to
     * setCompoundDrawables.
     */
    private var drawableArray = Array<Drawable?>(4){_-> null}

    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * The larger ratio wins, so the shorter side equals iconSize: a 30x60 icon with size 40 gets
     * zoom 1.333 and becomes 40x80.
     */
    private fun scaledSize(drawable: Drawable?): Size {
        if (drawable == null) {
            return Size(0, 0)
        }
        val intrinsicWidth = 1f * drawable.intrinsicWidth
        val intrinsicHeight = 1f * drawable.intrinsicHeight
        val zoom = kotlin.math.max(1f * iconSize / intrinsicWidth, 1f * iconSize / intrinsicHeight)

        return Size((intrinsicWidth * zoom).toInt(), (intrinsicHeight * zoom).toInt())
    }

    init {
        val color = ContextCompat.getColor(context, NO_TINT_COLOR_ID)
        val attributes =
            context.obtainStyledAttributes(attributeSet, R.styleable.GIconText)

        iconSize = 1f * attributes.getDimensionPixelSize(
            R.styleable.GIconText_jw_text_icon_size,
            dp2px(context, iconSize)
        )

        iconColor = attributes.getColor(R.styleable.GIconText_jw_text_icon_color, color)
        attributes.recycle()

        // Only a color different from transparent creates a filter, so a transparent tint cannot
        // be requested.
        if (iconColor != color) {
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
        drawableArray = compoundDrawablesRelative

        drawableArray.forEachIndexed { _, drawable ->
            if (drawable!=null){
                val size = scaledSize(drawable)
                // Bounds are required because setCompoundDrawables uses them as given.
                drawable.setBounds(0, 0, size.width, size.height)
                iconColorFilter?.let { drawable.colorFilter = it }
            }
        }
        setCompoundDrawables(drawableArray[0],drawableArray[1],drawableArray[2],drawableArray[3])
    }

    /**
     * Replaces slot 0 with a scaled and tinted drawable, then reapplies all four so the other
     * icons stay in place.
     */
    fun setDrawableLeft(mDrawable:Drawable){
        val size = scaledSize(mDrawable)
        mDrawable.setBounds(0, 0, size.width, size.height)
        iconColorFilter?.let { mDrawable.colorFilter = it }
        drawableArray[0] = mDrawable
        setCompoundDrawables(drawableArray[0],drawableArray[1],drawableArray[2],drawableArray[3])
    }

    /**
     * Same as setDrawableLeft, but for the top slot.
     */
    fun setDrawableTop(mDrawable:Drawable){
        val size = scaledSize(mDrawable)
        mDrawable.setBounds(0, 0, size.width, size.height)
        iconColorFilter?.let { mDrawable.colorFilter = it }
        drawableArray[1] = mDrawable
        setCompoundDrawables(drawableArray[0],drawableArray[1],drawableArray[2],drawableArray[3])
    }

}
