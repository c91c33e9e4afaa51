/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.data.style;

import android.graphics.Color;
import android.graphics.Paint;

/** Text size (px), colour and weight of titles or cells. */
public class FontStyle {
    private int textSize = 28;
    private int textColor = Color.BLACK;
    private boolean isBold = false;
    private Paint.Align align = Paint.Align.CENTER;

    public FontStyle() {
    }

    public FontStyle(int textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public FontStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontStyle setIsBold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public FontStyle setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isBold() {
        return isBold;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void fillPaint(Paint paint) {
        if (paint == null) {
            return;
        }
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(isBold);
        paint.setTextAlign(align);
        paint.setStyle(Paint.Style.FILL);
    }
}
