/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.data.column;

import android.graphics.Paint;

import com.bin.david.form.data.format.draw.IDrawFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** One column: the values of one field over all rows, its title and how its cells are drawn. */
public class Column<T> {
    private final int id;
    private String columnName;
    private final String fieldName;
    private final boolean fixed;
    private final Field field;
    private IDrawFormat drawFormat;
    private Paint.Align textAlign;
    private final List<T> datas = new ArrayList<>();
    private int computeWidth;

    public Column(int id, String columnName, String fieldName, boolean fixed, Field field) {
        this.id = id;
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.fixed = fixed;
        this.field = field;
    }

    public int getId() {
        return id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isFixed() {
        return fixed;
    }

    public IDrawFormat getDrawFormat() {
        return drawFormat;
    }

    public void setDrawFormat(IDrawFormat drawFormat) {
        this.drawFormat = drawFormat;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
    }

    public List<T> getDatas() {
        return datas;
    }

    /** The value of this column in the row at position. */
    public T formatData(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    /** The text of the value at position ("" for null). */
    public String format(int position) {
        T value = formatData(position);
        return value == null ? "" : value.toString();
    }

    @SuppressWarnings("unchecked")
    public void fillData(List<?> rows) {
        datas.clear();
        for (Object row : rows) {
            try {
                datas.add(row == null ? null : (T) field.get(row));
            } catch (IllegalAccessException e) {
                datas.add(null);
            }
        }
    }

    public int getComputeWidth() {
        return computeWidth;
    }

    public void setComputeWidth(int computeWidth) {
        this.computeWidth = computeWidth;
    }
}
