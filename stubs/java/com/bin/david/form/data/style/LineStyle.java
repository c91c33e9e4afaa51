/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.data.style;

import android.graphics.Color;
import android.graphics.Paint;

/** Width (px) and colour of grid lines. */
public class LineStyle {
    private float width = 1f;
    private int color = Color.LTGRAY;

    public LineStyle() {
    }

    public LineStyle(float width, int color) {
        this.width = width;
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void fillPaint(Paint paint) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
    }
}
