/*
 * Draws a rounded number badge and attaches it to another view by wrapping that view in a frame.
 * Setters store a value already in pixels and call invalidate, so the next onDraw uses it. onDraw
 * sizes the badge from the text and padding and places it by gravity and offset. BadgeContainer
 * measures itself from the target and stretches each badge to that size.
 */
package com.example.qi.wan.game.xy_365_base.widgets.badge_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Draws a number badge over a target view. bindTarget puts the target in a frame of its own size,
 * in the target's place, and this view over it; the badge sits at the gravity corner of the frame,
 * moved in by the gravity offset. A number of 0 or less shows nothing; above 99 shows "99+".
 */
public class QBadgeView extends View implements Badge {

    private int badgeNumber = 0;
    private float textSize;
    private float padding;
    private float offsetX;
    private float offsetY;
    /**
     * Top-right in left-to-right layouts; END is resolved against layout direction in onDraw.
     */
    private int gravity = Gravity.END | Gravity.TOP;
    private int backgroundColor = Color.RED;
    private View targetView;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    public QBadgeView(Context context) {
        super(context);
        textSize = toPx(TypedValue.COMPLEX_UNIT_SP, 11);
        padding = toPx(TypedValue.COMPLEX_UNIT_DIP, 5);
        offsetX = toPx(TypedValue.COMPLEX_UNIT_DIP, 1);
        offsetY = toPx(TypedValue.COMPLEX_UNIT_DIP, 1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    private float toPx(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textSize = isSpValue ? toPx(TypedValue.COMPLEX_UNIT_SP, size) : size;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? toPx(TypedValue.COMPLEX_UNIT_DIP, offsetX) : offsetX;
        this.offsetY = isDpValue ? toPx(TypedValue.COMPLEX_UNIT_DIP, offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? toPx(TypedValue.COMPLEX_UNIT_DIP, padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        // Leaves any earlier frame first, so binding again moves the badge rather than adding it
        // twice.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        targetView = target;
        // A null target only unbinds: the badge stays out of every parent.
        if (target == null) {
            return this;
        }
        ViewParent parent = target.getParent();
        // The target is already wrapped, so the badge joins the existing frame, which may then
        // hold several badges.
        if (parent instanceof BadgeContainer) {
            ((BadgeContainer) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The frame is inserted at the target's index with the target's layout params, so it
            // takes the target's slot; a target with no ViewGroup parent gets no badge attached.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeView(target);
            BadgeContainer container = new BadgeContainer(getContext());
            group.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
        return this;
    }

    @Override
    public View getTargetView() {
        return targetView;
    }

    @Override
    public void hide(boolean animate) {
        // Removes the badge from its frame whatever animate is; the frame and target stay, and
        // bindTarget can add it back.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber <= 0) {
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // Height is the text height plus one padding, and width is the text plus padding on each
        // side but never less than the height. E.g. with padding 15 px and text height 30 px the
        // height is 45; text 10 px wide gives 40, so width is 45 and the badge is a circle, while
        // "99+" 50 px wide gives an 80 px pill.
        float height = textHeight + padding;
        float width = Math.max(height, textPaint.measureText(text) + padding * 2);

        // START and END are resolved to LEFT or RIGHT by layout direction; RIGHT, and any
        // horizontal gravity not matched, puts the badge at the right edge.
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        float left;
        switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                left = offsetX;
                break;
            case Gravity.CENTER_HORIZONTAL:
                left = (getWidth() - width) / 2f + offsetX;
                break;
            default:
                // E.g. a 200 px wide view, a 45 px badge and a 3 px offset give left 152.
                left = getWidth() - width - offsetX;
                break;
        }
        float top;
        // Vertical gravity needs no resolving; any value other than BOTTOM or CENTER_VERTICAL
        // places the badge at the top.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                top = getHeight() - height - offsetY;
                break;
            case Gravity.CENTER_VERTICAL:
                top = (getHeight() - height) / 2f + offsetY;
                break;
            default:
                top = offsetY;
                break;
        }
        badgeRect.set(left, top, left + width, top + height);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRoundRect(badgeRect, height / 2f, height / 2f, backgroundPaint);
        // Ascent is negative, so this shifts the baseline to put the glyphs' vertical middle at
        // the rectangle's centre.
        float baseline = badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
    }

    /**
     * The frame that takes the target's place and holds the target and its badge.
     */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }

        /** The frame takes the target's size; the badge covers the target. */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Child 0 is the target, which bindTarget adds before any badge; it alone is measured
            // with the frame's own specs.
            View target = getChildAt(0);
            measureChild(target, widthMeasureSpec, heightMeasureSpec);
            int width = target.getMeasuredWidth();
            int height = target.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                // Each badge is measured exactly to the target's size, so its canvas covers the
                // target and onDraw's gravity is relative to the target's bounds.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }
    }
}
