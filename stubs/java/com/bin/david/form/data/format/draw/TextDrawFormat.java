/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.utils.DrawUtils;

/** Draws a cell's text, one line per "\n", centred in the cell with the content style. */
public class TextDrawFormat<T> implements IDrawFormat<T> {

    @Override
    public int measureWidth(Column<T> column, int position, TableConfig config) {
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        return DrawUtils.getMultiTextWidth(paint, getSplitString(column.format(position)));
    }

    @Override
    public int measureHeight(Column<T> column, int position, TableConfig config) {
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        return DrawUtils.getMultiTextHeight(paint, getSplitString(column.format(position)));
    }

    @Override
    public void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config) {
        Paint paint = config.getPaint();
        setTextPaint(config, cellInfo, paint);
        drawText(c, cellInfo == null ? "" : cellInfo.value, rect, paint);
    }

    public void setTextPaint(TableConfig config, CellInfo<T> cellInfo, Paint paint) {
        if (config == null || paint == null) {
            return;
        }
        config.getContentStyle().fillPaint(paint);
        if (cellInfo != null && cellInfo.column != null && cellInfo.column.getTextAlign() != null) {
            paint.setTextAlign(cellInfo.column.getTextAlign());
        }
    }

    public void drawText(Canvas c, String value, Rect rect, Paint paint) {
        if (c == null || rect == null || paint == null) {
            return;
        }
        DrawUtils.drawMultiText(c, paint, rect, getSplitString(value));
    }

    public String[] getSplitString(String value) {
        return value == null ? new String[]{""} : value.split("\n");
    }
}
