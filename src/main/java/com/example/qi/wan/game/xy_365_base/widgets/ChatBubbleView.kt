/*
 * Draws a speech-bubble background behind its children: a rounded rectangle with one square top
 * corner, plus a triangular tail pointing outward from that corner, on the left or right according
 * to the direction attribute. The constructor reads the colors and direction and sets padding so
 * content clears the tail. onSizeChanged fits the rectangle to the view minus the stroke width and
 * tail. Each dispatchDraw rebuilds the tail and rectangle paths, unions them, and paints the
 * result before the children. Direction values other than 0 and 1 get no padding, no tail inset
 * and no bubble.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R

class ChatBubbleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val horizontalPadding = SizeUtils.dp2px(20f) * 1f
    private val verticalPadding = SizeUtils.dp2px(8f) * 1f
    private var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private var fillPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val bubbleRect = RectF()
    private val bubblePath = Path()
    private val roundRectPath = Path()
    private val tailPath = Path()

    // 0: tail on the left, 1: tail on the right
    private var direction = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ChatBubbleView)
        val strokeColor = ta.getColor(R.styleable.ChatBubbleView_mBubbleStrokeColor, Color.WHITE)
        val fillColor = ta.getColor(R.styleable.ChatBubbleView_mBubbleFillColor, Color.WHITE)
        direction = ta.getInt(R.styleable.ChatBubbleView_BubbleDirection, 0)
        ta.recycle()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = getStrokeWidth()
        strokePaint.color = strokeColor
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.strokeJoin = Paint.Join.ROUND
        bubblePath.fillType = Path.FillType.EVEN_ODD
        strokePaint.isAntiAlias = true
        strokePaint.isDither = true
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = fillColor
        fillPaint.isAntiAlias = true
        fillPaint.isDither = true
        // The tail side gets the full horizontal padding and the other side half of it, so
        // direction 0 gives 20 dp left and 10 dp right, leaving room for the 10 dp tail.
        when (direction) {
            0 -> setPadding(
                horizontalPadding.toInt(),
                verticalPadding.toInt(),
                (horizontalPadding * 0.5).toInt(),
                verticalPadding.toInt()
            )
            1 -> setPadding(
                (horizontalPadding * 0.5).toInt(),
                verticalPadding.toInt(),
                horizontalPadding.toInt(),
                verticalPadding.toInt()
            )
            else -> {}
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // The draw functions add this frame's shapes to these paths.
        tailPath.reset()
        roundRectPath.reset()
        when (direction) {
            0 -> drawLeftBubble(canvas)
            1 -> drawRightBubble(canvas)
            else -> {}
        }
        // The children are drawn last, over the bubble.
        super.dispatchDraw(canvas)
    }

    private fun getCornerRadius(): Float {
        return SizeUtils.dp2px(10f) * 1f
    }

    private fun getTailWidth(): Float {
        return SizeUtils.dp2px(10f) * 1f
    }

    private fun getStrokeWidth(): Float {
        return SizeUtils.dp2px(1f) * 1f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With 1 dp = 3 px and a 200 x 60 view, direction 0 yields (33, 3, 197, 57): a 3 px stroke
        // inset on every side plus 30 px for the tail on the left. The inset keeps the outer half
        // of the centered stroke inside the view bounds.
        bubbleRect.set(0f, 0f, w * 1f, h * 1f)
        bubbleRect.inset(getStrokeWidth(), getStrokeWidth())
        when (direction) {
            0 -> bubbleRect.left += getTailWidth()
            1 -> bubbleRect.right -= getTailWidth()
            else -> {}
        }
    }

    private fun drawRightBubble(canvas: Canvas?) {
        val tailWidth = getTailWidth()
        val cornerRadius = getCornerRadius()
        // The tail triangle extends the rectangle's top edge outward by tailWidth, and its slanted
        // side returns to the rectangle's edge tailWidth below the top.
        tailPath.moveTo(bubbleRect.right, bubbleRect.top)
        tailPath.lineTo(bubbleRect.right + tailWidth, bubbleRect.top)
        tailPath.lineTo(bubbleRect.right, bubbleRect.top + tailWidth)
        tailPath.close()
        roundRectPath.moveTo(bubbleRect.left, bubbleRect.top)
        // Radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left corners;
        // the top-right corner is square so the tail meets it flush.
        roundRectPath.addRoundRect(
                bubbleRect,
                floatArrayOf(
                        cornerRadius, cornerRadius,
                        0f, 0f,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius
                ),
                Path.Direction.CW
        )
        // op overwrites bubblePath with the union, so the outline has no seam at the tail. The
        // stroke is drawn first and the fill over it, so only the stroke's outer half stays
        // visible.
        bubblePath.op(roundRectPath, tailPath, Path.Op.UNION)
        canvas?.drawPath(bubblePath, strokePaint)
        canvas?.drawPath(bubblePath, fillPaint)
    }

    private fun drawLeftBubble(canvas: Canvas?) {
        val tailWidth = getTailWidth()
        val cornerRadius = getCornerRadius()
        tailPath.moveTo(bubbleRect.left, bubbleRect.top)
        tailPath.lineTo(bubbleRect.left - tailWidth, bubbleRect.top)
        tailPath.lineTo(bubbleRect.left, bubbleRect.top + tailWidth)
        tailPath.close()
        roundRectPath.moveTo(bubbleRect.left, bubbleRect.top)
        // This mirrors the right bubble, with the top-left corner square to meet the left tail.
        roundRectPath.addRoundRect(
                bubbleRect,
                floatArrayOf(
                        0f, 0f,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius
                ),
                Path.Direction.CW
        )
        bubblePath.op(roundRectPath, tailPath, Path.Op.UNION)
        canvas?.drawPath(bubblePath, strokePaint)
        canvas?.drawPath(bubblePath, fillPaint)
    }

}
