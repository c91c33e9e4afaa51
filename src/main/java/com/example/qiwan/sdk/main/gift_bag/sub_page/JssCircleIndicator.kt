/*
 * Draws a banner page indicator in which the current dot is a filled circle in the inherited
 * mPaint and each other dot is a ring in this class's stroke paint. The chainable setters take
 * resource ids and turn them into pixels or colors through the SDK context before storing them in
 * the indicator config. onMeasure works out the radii and the total size from that config, and
 * onDraw then places the dots from left to right using those values.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.config.IndicatorConfig
import kotlin.math.max

class JssCircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    CircleIndicator(context, attrs, defStyle) {

    /**
     * Stroke paint for the dots that are not current; its line width comes from the dp_1 dimension
     * and its color from setNormalColor.
     */
    private lateinit var paint: Paint

    // CircleIndicator keeps its radii private, so this class measures its own.
    private var mNormalRadius = 0
    private var mSelectedRadius = 0
    /**
     * The y of every dot centre, so dots of both sizes sit on one horizontal line.
     */
    private var maxRadius = 0

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG);
        setWillNotDraw(false)
        val mContext = SevenPlaySDK.getContext()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = mContext.resources.getDimension(R.dimen.dp_1)
    }

    /**
     * Takes a dimension resource id, and the pixel size is cut to an Int.
     */
    fun setNormalWidth(normalWidth: Int): JssCircleIndicator {
        indicatorConfig.setNormalWidth(SevenPlaySDK.getContext().resources.getDimension(normalWidth).toInt())
        return this
    }

    fun setSelectedWidth(selectedWidth: Int): JssCircleIndicator {
        indicatorConfig.setSelectedWidth(SevenPlaySDK.getContext().resources.getDimension(selectedWidth).toInt())
        return this
    }

    /**
     * Colors the inherited mPaint used for the current dot, while setNormalColor colors this
     * class's ring paint.
     */
    fun setSelectedColor(selectedColor: Int): JssCircleIndicator {
        indicatorConfig.setSelectedColor(ContextCompat.getColor(SevenPlaySDK.getContext(), selectedColor))
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun setNormalColor(mNormalColor: Int): JssCircleIndicator {
        indicatorConfig.setNormalColor(ContextCompat.getColor(SevenPlaySDK.getContext(), mNormalColor))
        paint.color = indicatorConfig.normalColor
        return this
    }


    fun setIndicatorSpace(indicatorSpace: Int): JssCircleIndicator {
        indicatorConfig.setIndicatorSpace(SevenPlaySDK.getContext().resources.getDimension(indicatorSpace).toInt())
        return this
    }

    fun setIndicatorMargins(mMargins: IndicatorConfig.Margins): JssCircleIndicator {
        indicatorConfig.setMargins(mMargins)
        return this
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val count: Int = config.indicatorSize
        // With zero or one page no dots are drawn beyond what super draws.
        if (count <= 1) {
            return
        }
        // Relies on the radii and maxRadius computed in onMeasure.
        var left = config.indicatorSpace * 1.0f
        for (i in 0 until count) {
            val normalWidth = if (config.currentPosition == i) config.selectedWidth else config.normalWidth
            // The current index uses radius mSelectedRadius and paint mPaint. Every other index uses mNormalRadius and
            // the stroke paint.
            val radius = if (config.currentPosition == i) mSelectedRadius else mNormalRadius
            if (config.currentPosition == i) {
                canvas?.drawCircle(left + radius, maxRadius.toFloat(), radius.toFloat(), mPaint)
            } else {
                canvas?.drawCircle(left + radius, maxRadius.toFloat(), radius.toFloat(), paint)
            }
            left += normalWidth + config.indicatorSpace
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = config.indicatorSize
        // For zero or one page the size from super stands and the radii keep their earlier values.
        if (count <= 1) {
            return
        }
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = max(mSelectedRadius, mNormalRadius)
        // With count 3, indicatorSpace 10, selectedWidth 20 and normalWidth 10: 4×10 + 20 + 2×10 = 80.
        val width = (count + 1) * config.indicatorSpace + config.selectedWidth + (count - 1) * config.normalWidth
        // The larger of the two widths, so the bigger dot fits top to bottom.
        val height = max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(width, height)
    }
}
