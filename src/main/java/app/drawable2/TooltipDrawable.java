/*
 * Draws a tooltip bubble: a rounded rectangle with a rounded-tip arrow on one side, filled with a
 * solid color or a vertical gradient and outlined by a stroke. Callers set the public fields
 * through chained setters, then call initPaints, applyGradient, buildArrow and prepare. initPaints
 * must come before applyGradient, because resetting the fill paint drops its shader. The build
 * methods rewrite the shared fillPath, tipPath and workRect, and draw paints fillPath only after
 * prepare has set the flag.
 */
package app.drawable2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class TooltipDrawable extends Drawable {
    /**
     * Full bounds of the bubble, arrow included; the body rectangle is carved out of it, and the
     * gradient spans its top to bottom.
     */
    public final RectF contentRect = new RectF();
    public final RectF workRect = new RectF();
    /**
     * Final outline drawn by both paints: the body and the arrow tip merged into one path.
     */
    public final Path fillPath = new Path();
    public final Path tipPath = new Path();
    /**
     * initPaints resets these flags and sets them again.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public int strokeColor = 0x0;
    public int solidColor = 0x0;
    /**
     * With every color left at 0, needsGradient is false until a gradient color differs from
     * solidColor.
     */
    public int gradientStart = 0x0;
    public int gradientEnd = 0x0;
    public float strokeWidth;
    public float cornerRadius;
    public float arrowLength;
    public float arrowOffset;
    public float arrowWidth;
    public ArrowSide side = ArrowSide.LEFT;
    public boolean prepared = false;

    /**
     * The gradient runs vertically from gradientStart at contentRect.top to gradientEnd at
     * contentRect.bottom and is clamped beyond those edges, so set the content rect first. Call
     * this after initPaints, which would clear the shader. Without a gradient the paint is left as
     * it is.
     */
    public TooltipDrawable applyGradient() {
        if (needsGradient()) fillPaint.setShader(new LinearGradient(0, contentRect.top, 0, contentRect.bottom,
                gradientStart, gradientEnd,
                Shader.TileMode.CLAMP));
        return this;
    }

    public TooltipDrawable buildArrow() {
        // side must be non-null, because switching on a null enum throws NullPointerException. The
        // CENTER and RIGHT variants share their edge's builder, so the arrow's place along the
        // edge comes only from arrowOffset.
        switch (side) {
            case LEFT: case LEFT_CENTER:
                buildLeftArrow();
                break;
            case TOP: case TOP_RIGHT: case TOP_CENTER:
                buildTopArrow();
                break;
            case RIGHT: case RIGHT_CENTER:
                buildRightArrow();
                break;
            case BOTTOM: case BOTTOM_RIGHT: case BOTTOM_CENTER:
                buildBottomArrow();
                break;
        }
        return this;
    }

    /**
     * Shrinks the body by arrowLength at the bottom and insets it by strokeWidth, then adds a
     * triangle whose base starts arrowOffset past the corner radius and whose apex lands
     * strokeWidth inside contentRect.bottom. Example: cornerRadius 10, arrowWidth 20, arrowLength
     * 12 and a base at (50,100) give w 3 and a curve from (57,109) to (63,109) with its control
     * point at the apex (60,112). Lines then run back to (70,100) and (50,100).
     */
    public final void buildBottomArrow() {
        fillPath.reset();
        tipPath.reset();
        workRect.setEmpty();
        workRect.set(contentRect);
        workRect.bottom = contentRect.bottom - arrowLength;
        workRect.inset(strokeWidth, strokeWidth);
        fillPath.moveTo(workRect.left, workRect.top);
        fillPath.addRoundRect(workRect, cornerRadii(), Path.Direction.CW);
        float x = workRect.left + arrowOffset + cornerRadius, y = workRect.bottom;
        float w = curveSize();
        // Starting point of the rounded arrow tip
        float tipX = x + arrowWidth * 0.5f - w, tipY = y + arrowLength - w;
        tipPath.moveTo(tipX, tipY);
        tipPath.cubicTo(tipX, tipY, tipX + w, tipY + w, tipX + w * 2, tipY);
        tipPath.lineTo(x + arrowWidth, y);
        tipPath.lineTo(x, y);
        tipPath.close();
        // The union merges the triangle into the body, so the stroke traces one outer outline with
        // no seam across the arrow base.
        fillPath.op(tipPath, Path.Op.UNION);
    }

    /**
     * Mirror of the bottom case on the right edge: the tip curve runs vertically, and its control
     * point is the apex (x + arrowLength, y + arrowWidth/2), which lies strokeWidth inside
     * contentRect.right.
     */
    public final void buildRightArrow() {
        fillPath.reset();
        tipPath.reset();
        workRect.setEmpty();
        workRect.set(contentRect);
        workRect.right = contentRect.right - arrowLength;
        workRect.inset(strokeWidth, strokeWidth);
        fillPath.moveTo(workRect.left, workRect.top);
        fillPath.addRoundRect(workRect, cornerRadii(), Path.Direction.CW);
        float x = workRect.right, y = workRect.top + cornerRadius + arrowOffset;
        float w = curveSize();
        // Starting point of the rounded arrow tip
        float tipX = x + arrowLength - w, tipY = y + arrowWidth * 0.5f - w;
        tipPath.moveTo(tipX, tipY);
        tipPath.cubicTo(tipX, tipY, tipX + w, tipY + w, tipX, tipY + w * 2);
        tipPath.lineTo(x, y + arrowWidth);
        tipPath.lineTo(x, y);
        tipPath.close();
        fillPath.op(tipPath, Path.Op.UNION);
    }

    /**
     * Left-edge variant: the body starts arrowLength in from contentRect.left, and the apex lies
     * at x - arrowLength, so the tip's control point is offset by -w in x.
     */
    public final void buildLeftArrow() {
        fillPath.reset();
        tipPath.reset();
        workRect.setEmpty();
        workRect.set(contentRect);
        workRect.left = contentRect.left + arrowLength;
        workRect.inset(strokeWidth, strokeWidth);
        fillPath.moveTo(workRect.left, workRect.top);
        fillPath.addRoundRect(workRect, cornerRadii(), Path.Direction.CW);
        float x = workRect.left, y = workRect.top + arrowOffset + cornerRadius;
        float w = curveSize();
        // Starting point of the rounded arrow tip
        float tipX = x - arrowLength + w, tipY = y + arrowWidth * 0.5f - w;
        tipPath.moveTo(tipX, tipY);
        tipPath.cubicTo(tipX, tipY, tipX - w, tipY + w, tipX, tipY + w * 2);
        tipPath.lineTo(x, y + arrowWidth);
        tipPath.lineTo(x, y);
        tipPath.close();
        fillPath.op(tipPath, Path.Op.UNION);
    }

    /**
     * Depth of the arrow-tip rounding, 30% of the corner radius; with cornerRadius 0 the curve
     * collapses onto the apex and the tip stays sharp.
     */
    public final float curveSize() {
        return cornerRadius * 0.3f;
    }

    /**
     * Top-edge variant: the body starts arrowLength below contentRect.top, and the tip bulges
     * upward to the control point (x + arrowWidth/2, y - arrowLength), which lies strokeWidth
     * below contentRect.top.
     */
    public final void buildTopArrow() {
        fillPath.reset();
        tipPath.reset();
        workRect.setEmpty();
        workRect.set(contentRect);
        workRect.top = contentRect.top + arrowLength;
        workRect.inset(strokeWidth, strokeWidth);
        fillPath.moveTo(workRect.left, workRect.top);
        fillPath.addRoundRect(workRect, cornerRadii(), Path.Direction.CW);
        float x = workRect.left + cornerRadius + arrowOffset, y = workRect.top;
        float w = curveSize();
        // Starting point of the rounded arrow tip
        float tipX = x + arrowWidth * 0.5f - w, tipY = y - arrowLength + w;
        tipPath.moveTo(tipX, tipY);
        tipPath.cubicTo(tipX, tipY, tipX + w, tipY - w, tipX + w * 2, tipY);
        tipPath.lineTo(x + arrowWidth, y);
        tipPath.lineTo(x, y);
        tipPath.close();
        fillPath.op(tipPath, Path.Op.UNION);
    }

    /**
     * addRoundRect reads the first eight values as x,y radius pairs for the four corners, so every
     * corner gets the same circular radius; each call builds a new array.
     */
    public final float[] cornerRadii() {
        return new float[] {
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius
        };
    }

    /**
     * Only sets the flag that draw checks; the paints and geometry must already be built.
     */
    public void prepare() {
        prepared = true;
    }

    public TooltipDrawable setGradientEnd(int gradientEnd) {
        this.gradientEnd = gradientEnd;
        return this;
    }

    public TooltipDrawable setGradientStart(int gradientStart) {
        this.gradientStart = gradientStart;
        return this;
    }

    public TooltipDrawable setContentRect(RectF rect) {
        contentRect.set(rect);
        return this;
    }

    public TooltipDrawable setSolidColor(int color) {
        this.solidColor = color;
        return this;
    }

    public TooltipDrawable setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public TooltipDrawable setSide(ArrowSide side) {
        this.side = side;
        return this;
    }

    public TooltipDrawable setArrowLength(float arrowLength) {
        this.arrowLength = arrowLength;
        return this;
    }

    public TooltipDrawable setArrowOffset(float arrowOffset) {
        this.arrowOffset = arrowOffset;
        return this;
    }

    public TooltipDrawable setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public TooltipDrawable setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        return this;
    }

    /**
     * The build methods use the new inset at once, but the stroke paint picks up the width only on
     * the next initPaints.
     */
    public TooltipDrawable setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is drawn after the fill so the outline lies on top; before prepare, nothing
        // is drawn.
        if (prepared) {
            canvas.drawPath(fillPath, fillPaint);
            canvas.drawPath(fillPath, strokePaint);
        }
    }

    public void initPaints() {
        // reset clears every paint setting, including any shader from applyGradient, so the flags,
        // colors and styles are applied again here.
        fillPaint.reset();
        strokePaint.reset();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        // With a gradient, the fill color is left at its reset default, and the shader from
        // applyGradient supplies the color.
        if (!needsGradient()) fillPaint.setColor(solidColor);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the fill paint takes the alpha; the stroke keeps the alpha of strokeColor.
        fillPaint.setAlpha(alpha);
    }

    /**
     * Example: solidColor, gradientStart and gradientEnd all 0 give false, and changing only
     * gradientEnd gives true.
     */
    public final boolean needsGradient() {
        return gradientStart != solidColor || gradientEnd != solidColor;
    }

    @Override
    public int getIntrinsicHeight() {
        // The cast truncates toward zero, so a rect 99.7 pixels tall reports 99.
        return (int) contentRect.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) contentRect.width();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // As with alpha, the filter applies to the fill paint and not to the stroke.
        fillPaint.setColorFilter(colorFilter);
    }

}
