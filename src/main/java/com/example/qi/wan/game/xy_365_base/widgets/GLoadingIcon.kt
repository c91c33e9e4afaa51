/*
 * Draws a spinner made of a ring of dots whose size and color fade around the circle. A posted
 * runnable bumps tick every 80 ms, redraws, and reposts itself; each redraw rotates which dot is
 * largest and brightest. The isAnimating flag keeps at most one runnable posted. Attaching or
 * becoming visible starts it; detaching or any other visibility stops it. onSizeChanged must run
 * before the first useful draw, because it computes the dot and ring radii.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ColorUtils
import com.example.qiwan.sdk.R
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class GLoadingIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var circleRadius = 0F
    /**
     * Grows by one per frame and shifts each dot's fade position; it is never reset.
     */
    private var tick = 0

    private var maxRadius: Float = 0F
    private var isAnimating: Boolean = false

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val argbEvaluator = ArgbEvaluator()

    private var startColor: Int = ContextCompat.getColor(context, R.color.g_base_white_33)
    private var endColor: Int = Color.WHITE

    private var dotCount: Int = 8
    /**
     * Rotation between dots: 45 degrees for the default 8 dots.
     */
    private var angleStep: Float = 360f / dotCount
    /**
     * The same step in radians, used to size the dots so neighbours touch.
     */
    private var stepRadians: Double = 2 * PI / dotCount

    // 圆心
    private var center = PointF()

    /**
     * Reposts itself every 80 ms until stopAnimation removes it.
     */
    private val ticker = object : Runnable {
        override fun run() {
            tick++
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            postDelayed(this, 80L)
        }
    }


    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.GLoadingIcon)
        endColor =
            typedArray.getColor(R.styleable.GLoadingIcon_mLoadingIcon, endColor)
        // In edit mode both ends use the full color; otherwise the faded end is endColor at 10%
        // alpha.
        startColor = if (isInEditMode) endColor else ColorUtils.setAlphaComponent(endColor, 0.1F)
        typedArray.recycle()
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moves the origin to the center and turns by -90 degrees, so the first dot sits at the
        // top.
        canvas.translate(center.x, center.y)
        canvas.rotate(-90F, 0F, 0F)
        val radius = maxRadius - circleRadius
        if (dotCount > 0) {
            var i = 0
            while (i < dotCount) {
                // For 8 dots at tick 3, dot 5 gets index 0 and dot 4 gets index 7, so the head
                // moves one slot per tick.
                val index = abs(i + tick) % dotCount
                // Index 0 gives 0.875 and index 7 would give 0, clamped to 0.05 so the smallest
                // dot stays visible.
                val ratio = max(0.05F, 1 - (index + 1) * 1F / dotCount)
                val color = argbEvaluator.evaluate(ratio, startColor, endColor) as Int
                paint.color = color
                canvas.drawCircle(radius, 0F, circleRadius * ratio, paint)
                // Each turn places the next dot one angleStep further counter-clockwise.
                canvas.rotate(-angleStep, 0F, 0F)
                i++
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        maxRadius = min(w, h) * 0.5F
        val halfCircleRadians = stepRadians * 0.5F
        val sin = sin(halfCircleRadians)
        // Chooses r so that dots on a ring of radius R - r just touch: 2(R - r)sin(step/2) = 2r.
        // With a 100px square and 8 dots, R = 50, sin 22.5° ≈ 0.383, and r ≈ 13.8.
        circleRadius = (maxRadius * sin / (1 + sin)).toFloat()

        center.apply {
            x = w * 0.5F
            y = h * 0.5F
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any value other than VISIBLE, including INVISIBLE, stops the ticker.
        if (visibility == View.VISIBLE) startAnimation() else stopAnimation()
    }

    fun stopAnimation() {
        if (!isAnimating) return
        isAnimating = false
        removeCallbacks(ticker)
    }

    fun startAnimation() {
        // Returning early keeps a second ticker from being posted, which would double the speed.
        if (isAnimating) return
        stopAnimation()
        isAnimating = true
        postDelayed(ticker, 80L)
    }
}
