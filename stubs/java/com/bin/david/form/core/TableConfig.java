/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;

/** How a SmartTable draws: paddings (px), text and grid styles, minimum width. */
public class TableConfig {
    private boolean showTableTitle = true;
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean showColumnTitle = true;
    private boolean fixedXSequence = false;
    private int columnTitleVerticalPadding = 10;
    private int columnTitleHorizontalPadding = 40;
    private int verticalPadding = 10;
    private int horizontalPadding = 40;
    private int minTableWidth = -1;
    private FontStyle columnTitleStyle = new FontStyle();
    private FontStyle contentStyle = new FontStyle();
    private LineStyle contentGridStyle = new LineStyle();
    private LineStyle columnTitleGridStyle = new LineStyle();
    private BaseBackgroundFormat columnTitleBackground;
    private BaseGridFormat tableGridFormat = new BaseGridFormat();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public boolean isShowTableTitle() {
        return showTableTitle;
    }

    public void setShowTableTitle(boolean showTableTitle) {
        this.showTableTitle = showTableTitle;
    }

    public boolean isShowXSequence() {
        return showXSequence;
    }

    public void setShowXSequence(boolean showXSequence) {
        this.showXSequence = showXSequence;
    }

    public boolean isShowYSequence() {
        return showYSequence;
    }

    public void setShowYSequence(boolean showYSequence) {
        this.showYSequence = showYSequence;
    }

    public boolean isShowColumnTitle() {
        return showColumnTitle;
    }

    public void setShowColumnTitle(boolean showColumnTitle) {
        this.showColumnTitle = showColumnTitle;
    }

    public boolean isFixedXSequence() {
        return fixedXSequence;
    }

    public void setFixedXSequence(boolean fixedXSequence) {
        this.fixedXSequence = fixedXSequence;
    }

    public int getColumnTitleVerticalPadding() {
        return columnTitleVerticalPadding;
    }

    public void setColumnTitleVerticalPadding(int padding) {
        this.columnTitleVerticalPadding = padding;
    }

    public int getColumnTitleHorizontalPadding() {
        return columnTitleHorizontalPadding;
    }

    public void setColumnTitleHorizontalPadding(int padding) {
        this.columnTitleHorizontalPadding = padding;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public int getMinTableWidth() {
        return minTableWidth;
    }

    public void setMinTableWidth(int minTableWidth) {
        this.minTableWidth = minTableWidth;
    }

    public FontStyle getColumnTitleStyle() {
        return columnTitleStyle;
    }

    public void setColumnTitleStyle(FontStyle columnTitleStyle) {
        this.columnTitleStyle = columnTitleStyle;
    }

    public FontStyle getContentStyle() {
        return contentStyle;
    }

    public void setContentStyle(FontStyle contentStyle) {
        this.contentStyle = contentStyle;
    }

    public LineStyle getContentGridStyle() {
        return contentGridStyle;
    }

    public void setContentGridStyle(LineStyle contentGridStyle) {
        this.contentGridStyle = contentGridStyle;
    }

    public LineStyle getColumnTitleGridStyle() {
        return columnTitleGridStyle;
    }

    public void setColumnTitleGridStyle(LineStyle columnTitleGridStyle) {
        this.columnTitleGridStyle = columnTitleGridStyle;
    }

    public BaseBackgroundFormat getColumnTitleBackground() {
        return columnTitleBackground;
    }

    public void setColumnTitleBackground(BaseBackgroundFormat columnTitleBackground) {
        this.columnTitleBackground = columnTitleBackground;
    }

    public BaseGridFormat getTableGridFormat() {
        return tableGridFormat;
    }

    public void setTableGridFormat(BaseGridFormat tableGridFormat) {
        this.tableGridFormat = tableGridFormat;
    }

    public Paint getPaint() {
        return paint;
    }
}
