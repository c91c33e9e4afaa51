/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Text measuring and drawing helpers. */
public final class DrawUtils {

    private DrawUtils() {
    }

    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /** Width of the widest line. */
    public static int getMultiTextWidth(Paint paint, String[] values) {
        if (paint == null || values == null) {
            return 0;
        }
        int max = 0;
        for (String value : values) {
            max = Math.max(max, (int) Math.ceil(paint.measureText(value == null ? "" : value)));
        }
        return max;
    }

    public static int getMultiTextHeight(Paint paint, String[] values) {
        if (paint == null || values == null) {
            return 0;
        }
        return getTextHeight(paint) * values.length;
    }

    /** Draws the lines centred vertically in rect, aligned by the paint's text alignment. */
    public static void drawMultiText(Canvas c, Paint paint, Rect rect, String[] values) {
        int lineHeight = getTextHeight(paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = rect.centerY() - lineHeight * values.length / 2f;
        float x;
        switch (paint.getTextAlign()) {
            case LEFT:
                x = rect.left;
                break;
            case RIGHT:
                x = rect.right;
                break;
            default:
                x = rect.centerX();
                break;
        }
        for (int i = 0; i < values.length; i++) {
            float baseline = top + lineHeight * i - metrics.ascent;
            c.drawText(values[i], x, baseline, paint);
        }
    }

    /** Draws the drawable resource (a nine-patch, shape, colour...) stretched over rect. */
    public static void drawPatch(Canvas canvas, Context context, int resId, Rect rect) {
        if (canvas == null || context == null || rect == null) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
    }
}
