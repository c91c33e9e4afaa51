/*
 * Draws a configurable shape into its bounds on every draw call. draw sizes and places the area,
 * then prepareFill and prepareStroke rebuild both paints from the current settings, buildPath
 * traces the outline, and gradient makes shaders from the placed rect, so fill and stroke are
 * recomputed each frame. Settings are split between two places. Size, padding, centre, angle,
 * stroke width, corner radius, colours and gravity live in the GradientState passed in. Gradient
 * type, radius, insets, cut corners, stroke colours, shadow and alpha live on this instance.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.Gravity;

import android.graphics.drawable.Drawable;

/**
 * A shape background: a rectangle (rounded, or with cut corners when cornerSize is set), an oval
 * or a line, filled with one colour or a gradient (linear at an angle, radial or sweep) and
 * outlined with one colour or a gradient. Elevation and blur give it a shadow (drawn in software
 * layers). Fixed width and height, when set, are placed in the bounds by gravity. Every setter
 * returns this shape so calls can be chained.
 */
public class GradientShape extends Drawable {

    /**
     * Values for setShape, compared against state.shapeType in draw and buildPath; any value other
     * than OVAL and LINE is drawn as a rectangle.
     */
    public static final int RECTANGLE = 0;
    public static final int OVAL = 1;
    public static final int LINE = 2;

    /**
     * Values for setGradientType; gradient treats any value other than RADIAL_GRADIENT and
     * SWEEP_GRADIENT as linear.
     */
    public static final int LINEAR_GRADIENT = 0;
    public static final int RADIAL_GRADIENT = 1;
    public static final int SWEEP_GRADIENT = 2;

    /**
     * The constructor keeps the state it is given and getConstantState hands out this same object,
     * so shapes built over one GradientState share every state-backed setter, but not the fields
     * kept on the instance below.
     */
    private final GradientState state;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Scratch objects reused on each draw: placed receives the gravity-placed area, rect the inset
     * area that fills and gradients use, and path the outline currently being drawn.
     */
    private final RectF rect = new RectF();
    private final Rect placed = new Rect();
    private final Path path = new Path();

    private int gradientType;
    private int radius;
    private int strokeInset;
    private float cornerSize;
    private int cornerSizeOffset;
    private int cornerRadiusOffset;
    private int inset;
    private int strokeColor;
    private int[] strokeColors;
    private float elevation;
    private float blur;
    /**
     * Drawable alpha from 0 to 255, multiplied into each paint's alpha by prepareFill and
     * prepareStroke at draw time.
     */
    private int alpha = 255;

    public GradientShape() {
        this(new GradientState());
    }

    public GradientShape(GradientState state) {
        this.state = state;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public GradientShape setShape(int shape) {
        state.shapeType = shape;
        invalidateSelf();
        return this;
    }

    /** Fixed width in px; -1 (or less) fills the bounds. */
    public GradientShape setWidth(int width) {
        state.shapeWidth = width;
        invalidateSelf();
        return this;
    }

    public GradientShape setHeight(int height) {
        state.shapeHeight = height;
        invalidateSelf();
        return this;
    }

    /** Padding the drawable asks of the view it is the background of. */
    public GradientShape setPadding(float left, float top, float right, float bottom) {
        // Fractional padding is truncated to whole px, so 7.9 becomes 7; once set, getPadding
        // reports this rect.
        state.padding = new Rect((int) left, (int) top, (int) right, (int) bottom);
        invalidateSelf();
        return this;
    }

    public GradientShape setGradientType(int gradientType) {
        this.gradientType = gradientType;
        invalidateSelf();
        return this;
    }

    /** Radius in px of a radial gradient; 0 uses half the shorter side. */
    public GradientShape setRadius(int radius) {
        this.radius = radius;
        invalidateSelf();
        return this;
    }

    public GradientShape setStrokeWidth(float strokeWidth) {
        state.strokeWidth = strokeWidth;
        invalidateSelf();
        return this;
    }

    /** Centre of a radial or sweep gradient, as a fraction of the width. */
    public GradientShape setCenterX(float centerX) {
        state.centerX = centerX;
        invalidateSelf();
        return this;
    }

    public GradientShape setCenterY(float centerY) {
        state.centerY = centerY;
        invalidateSelf();
        return this;
    }

    /** Direction of a linear gradient in degrees: 0 left to right, 90 bottom to top ... */
    public GradientShape setAngle(int angle) {
        state.angle = angle;
        invalidateSelf();
        return this;
    }

    /** Moves the outline inwards by this many px. */
    public GradientShape setStrokeInset(int strokeInset) {
        this.strokeInset = strokeInset;
        invalidateSelf();
        return this;
    }

    public GradientShape setCornerRadius(float cornerRadius) {
        state.setCornerRadius(cornerRadius);
        state.updateValid();
        invalidateSelf();
        return this;
    }

    /** Size in px of the cut at each corner; when set, corners are cut instead of rounded. */
    public GradientShape setCornerSize(float cornerSize) {
        this.cornerSize = cornerSize;
        invalidateSelf();
        return this;
    }

    public GradientShape setCornerSizeOffset(int cornerSizeOffset) {
        this.cornerSizeOffset = cornerSizeOffset;
        invalidateSelf();
        return this;
    }

    public GradientShape setCornerRadiusOffset(int cornerRadiusOffset) {
        this.cornerRadiusOffset = cornerRadiusOffset;
        invalidateSelf();
        return this;
    }

    /** Shrinks the shape by this many px on every side. */
    public GradientShape setInset(int inset) {
        this.inset = inset;
        invalidateSelf();
        return this;
    }

    /** Outline colour used when no stroke colours are set. */
    public GradientShape setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidateSelf();
        return this;
    }

    public GradientShape setStrokeColors(int[] strokeColors) {
        this.strokeColors = strokeColors;
        invalidateSelf();
        return this;
    }

    public GradientShape setColors(int[] colors) {
        state.setColors(colors);
        invalidateSelf();
        return this;
    }

    /** Shadow offset below the shape, in px. */
    public GradientShape setElevation(float elevation) {
        this.elevation = elevation;
        invalidateSelf();
        return this;
    }

    public GradientShape setElevationRes(int elevationPx) {
        // The value is passed on unchanged as px, the same as setElevation; setBlurRes does
        // likewise for blur.
        return setElevation(elevationPx);
    }

    /** Shadow blur radius, in px. */
    public GradientShape setBlur(float blur) {
        this.blur = blur;
        invalidateSelf();
        return this;
    }

    public GradientShape setBlurRes(int blurPx) {
        return setBlur(blurPx);
    }

    public GradientShape setGravity(int gravity) {
        state.gravity = gravity;
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A positive fixed size is capped at the bounds, and 0 or less fills them; width 200 in
        // bounds 300x100 with CENTER gravity places x from 50 to 250.
        int w = state.shapeWidth > 0 ? Math.min(state.shapeWidth, bounds.width()) : bounds.width();
        int h = state.shapeHeight > 0 ? Math.min(state.shapeHeight, bounds.height()) : bounds.height();
        Gravity.apply(state.gravity, w, h, bounds, placed);
        rect.set(placed);
        // An inset of at least half the placed width or height leaves an empty rect, and nothing
        // is drawn.
        rect.inset(inset, inset);
        if (rect.isEmpty()) {
            return;
        }
        // Both paints are prepared only after rect is set, because gradient positions its shaders
        // from rect.
        prepareFill();
        prepareStroke();
        if (state.shapeType == LINE) {
            float y = rect.centerY();
            // A line runs horizontally through the vertical centre; with no stroke width it uses
            // the fill paint, whose width 0 gives a hairline since drawLine ignores paint style.
            canvas.drawLine(rect.left, y, rect.right, y, strokePaint.getStrokeWidth() > 0 ? strokePaint : fillPaint);
            return;
        }
        buildPath(rect);
        // The fill is drawn first so the stroke lies on top of it.
        canvas.drawPath(path, fillPaint);
        if (state.strokeWidth > 0) {
            RectF outline = new RectF(rect);
            // A stroke is centred on its path, so the outline moves in by half the stroke width
            // plus strokeInset; width 4 and inset 0 shrink it 2 px per side, keeping the whole
            // stroke inside the fill.
            float in = strokeInset + state.strokeWidth / 2f;
            outline.inset(in, in);
            buildPath(outline);
            canvas.drawPath(path, strokePaint);
        }
    }

    private void buildPath(RectF r) {
        path.reset();
        if (state.shapeType == OVAL) {
            path.addOval(r, Path.Direction.CW);
            return;
        }
        // The cut is cornerSize plus its offset, so 10 and -4 give 6; a cornerSize of 0 ignores
        // the offset, and a sum of 0 or less falls through to rounded corners.
        float cut = cornerSize > 0 ? cornerSize + cornerSizeOffset : 0;
        if (cut > 0) {
            // Traces an octagon clockwise from the top edge, cutting each corner the same distance
            // along both sides.
            path.moveTo(r.left + cut, r.top);
            path.lineTo(r.right - cut, r.top);
            path.lineTo(r.right, r.top + cut);
            path.lineTo(r.right, r.bottom - cut);
            path.lineTo(r.right - cut, r.bottom);
            path.lineTo(r.left + cut, r.bottom);
            path.lineTo(r.left, r.bottom - cut);
            path.lineTo(r.left, r.top + cut);
            path.close();
            return;
        }
        // The state's cornerRadii array wins over the single radius; the offset applies only to
        // the single radius, so radius 12 with offset -12 draws a plain rectangle.
        float corner = state.cornerRadius + cornerRadiusOffset;
        if (state.cornerRadii != null) {
            path.addRoundRect(r, state.cornerRadii, Path.Direction.CW);
        } else if (corner > 0) {
            path.addRoundRect(r, corner, corner, Path.Direction.CW);
        } else {
            path.addRect(r, Path.Direction.CW);
        }
    }

    private int[] fillColors() {
        // Gradient colours are returned only when the state is not flagged single-coloured and
        // holds at least two colours; null makes prepareFill paint singleColor.
        if (!state.hasSingleColor && state.solidColors != null && state.solidColors.length > 1) {
            return state.solidColors;
        }
        return null;
    }

    private void prepareFill() {
        int[] colors = fillColors();
        fillPaint.setShader(colors == null ? null : gradient(colors, gradientType));
        // With a shader the paint colour is opaque black, so only the alpha below modulates the
        // shader; solid fills scale their own alpha, so a colour with alpha 128 at drawable alpha
        // 128 paints at 64.
        fillPaint.setColor(colors == null ? state.singleColor : 0xFF000000);
        fillPaint.setAlpha(colors == null ? (Color.alpha(state.singleColor) * alpha / 255) : alpha);
        if (elevation > 0 || blur > 0) {
            // A radius of 0 would remove the shadow layer, so blur is raised to at least 1 px when
            // only elevation is set; the shadow is translucent black moved down by elevation.
            fillPaint.setShadowLayer(Math.max(blur, 1f), 0, elevation, 0x33000000);
        } else {
            fillPaint.clearShadowLayer();
        }
    }

    private void prepareStroke() {
        strokePaint.setStrokeWidth(state.strokeWidth);
        int[] colors = strokeColors;
        if (colors != null && colors.length > 1) {
            // A stroke gradient is always linear, whatever gradientType holds, and spans rect
            // rather than the inset outline.
            strokePaint.setShader(gradient(colors, LINEAR_GRADIENT));
            strokePaint.setColor(0xFF000000);
            strokePaint.setAlpha(alpha);
        } else {
            // A single stroke colour is used only when non-zero, so an array holding 0 falls back
            // to strokeColor; ShapeBackground passes {defaultStrokeColor}, which defaults to 0.
            int color = colors != null && colors.length == 1 && colors[0] != 0 ? colors[0] : strokeColor;
            strokePaint.setShader(null);
            strokePaint.setColor(color);
            strokePaint.setAlpha(Color.alpha(color) * alpha / 255);
        }
    }

    private Shader gradient(int[] colors, int type) {
        // The centre fractions map into rect, so centerX 0.5 on a rect starting at x 10 and 100
        // wide gives 60.
        float cx = rect.left + rect.width() * state.centerX;
        float cy = rect.top + rect.height() * state.centerY;
        switch (type) {
            case RADIAL_GRADIENT:
                // Without a set radius this is half the shorter side, 30 for 100x60; CLAMP repeats
                // the end colours beyond that radius.
                float r = radius > 0 ? radius : Math.min(rect.width(), rect.height()) / 2f;
                return new RadialGradient(cx, cy, r, colors, null, Shader.TileMode.CLAMP);
            case SWEEP_GRADIENT:
                return new SweepGradient(cx, cy, colors, null);
            default:
                // The first four entries are taken as start x, start y, end x and end y.
                float[] points = CanvasUtils.getPointsForAngle(rect, 1f, state.angle);
                return new LinearGradient(points[0], points[1], points[2], points[3], colors, null, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        // With no padding set, the Drawable default applies; otherwise returning true tells the
        // view to use this padding.
        if (state.padding == null) {
            return super.getPadding(padding);
        }
        padding.set(state.padding);
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        // Reports the fixed size as set, so a width of -1 reports -1, which Drawable uses for no
        // intrinsic size.
        return state.shapeWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.shapeHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter stays on both paints across draws, since prepareFill and prepareStroke never
        // reset it.
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Opaque only when the state is marked valid and alpha is full; any reduced alpha gives
        // TRANSLUCENT.
        return state.valid && alpha == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
