/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

/** Draws the grid lines around title and content cells. */
public class BaseGridFormat {

    public boolean isShowVerticalLine(int col, int row, CellInfo<?> cellInfo) {
        return true;
    }

    public boolean isShowHorizontalLine(int col, int row, CellInfo<?> cellInfo) {
        return true;
    }

    public void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo<?> cellInfo, Paint paint) {
        if (paint.getStrokeWidth() <= 0 || paint.getColor() == 0) {
            return;
        }
        if (isShowHorizontalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
        if (isShowVerticalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        }
    }

    public void drawColumnTitleGrid(Canvas canvas, Rect rect, int col, Paint paint) {
        if (paint.getStrokeWidth() <= 0 || paint.getColor() == 0) {
            return;
        }
        canvas.drawRect(rect, paint);
    }
}
