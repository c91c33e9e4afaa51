/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.draw.TextDrawFormat;
import com.bin.david.form.data.table.PageTableData;
import com.bin.david.form.utils.DrawUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws a title row and one row per bean. setData reads the bean class's @SmartColumn fields
 * (ordered by id) into columns, lets the ColumnsHandler adjust each column, measures the cells and
 * reports the table size to the ViewSizeChange listener. Columns are widened to fill the minimum
 * table width. The title row stays on top; the rows scroll by dragging.
 */
public class SmartTable<T> extends View {

    public interface ColumnsHandler {
        void onIntercept(Column<?> column, String fieldName);
    }

    public interface ViewSizeChange {
        void onViewSizeChange(int width, int height);
    }

    private final TableConfig config = new TableConfig();
    private final List<T> rows = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();
    private final IDrawFormat<Object> defaultFormat = new TextDrawFormat<>();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final CellInfo<Object> cellInfo = new CellInfo<>();
    private ColumnsHandler columnsHandler;
    private ViewSizeChange viewSizeChange;
    private Class<?> beanClass;
    private String tableName = "";

    private int tableWidth;
    private int titleHeight;
    private int contentHeight;

    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setColumnsHandler(ColumnsHandler columnsHandler) {
        this.columnsHandler = columnsHandler;
    }

    public void setViewSizeChange(ViewSizeChange viewSizeChange) {
        this.viewSizeChange = viewSizeChange;
    }

    public PageTableData<T> setData(List<T> data) {
        rows.clear();
        if (data != null) {
            rows.addAll(data);
        }
        if (!rows.isEmpty() && rows.get(0) != null && rows.get(0).getClass() != beanClass) {
            buildColumns(rows.get(0).getClass());
        }
        scrollTo(0, 0);
        notifyDataChanged();
        return new PageTableData<>(tableName, rows, columns);
    }

    /** Adds rows after (isFoot) or before the rows shown. */
    public void addData(List<T> data, boolean isFoot) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (beanClass == null && data.get(0) != null) {
            buildColumns(data.get(0).getClass());
        }
        if (isFoot) {
            rows.addAll(data);
        } else {
            rows.addAll(0, data);
        }
        notifyDataChanged();
    }

    /** Measures the table again from its rows and config, and redraws it. */
    public void notifyDataChanged() {
        for (Column column : columns) {
            column.fillData(rows);
        }
        measureTable();
        if (viewSizeChange != null) {
            viewSizeChange.onViewSizeChange(tableWidth, titleHeight + contentHeight);
        }
        requestLayout();
        invalidate();
    }

    private void buildColumns(Class<?> type) {
        beanClass = type;
        columns.clear();
        com.bin.david.form.annotation.SmartTable table = type.getAnnotation(com.bin.david.form.annotation.SmartTable.class);
        tableName = table != null ? table.name() : "";
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.getAnnotation(SmartColumn.class) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return Integer.compare(a.getAnnotation(SmartColumn.class).id(), b.getAnnotation(SmartColumn.class).id());
            }
        });
        for (Field field : fields) {
            SmartColumn annotation = field.getAnnotation(SmartColumn.class);
            Column<Object> column = new Column<>(annotation.id(), annotation.name(), field.getName(), annotation.fixed(), field);
            if (columnsHandler != null) {
                columnsHandler.onIntercept(column, field.getName());
            }
            columns.add(column);
        }
    }

    @SuppressWarnings("unchecked")
    private IDrawFormat<Object> formatOf(Column column) {
        IDrawFormat format = column.getDrawFormat();
        return format != null ? (IDrawFormat<Object>) format : defaultFormat;
    }

    @SuppressWarnings("unchecked")
    private void measureTable() {
        Paint paint = config.getPaint();
        config.getColumnTitleStyle().fillPaint(paint);
        titleHeight = config.isShowColumnTitle()
                ? DrawUtils.getTextHeight(paint) + config.getColumnTitleVerticalPadding() * 2 : 0;
        int[] widths = new int[columns.size()];
        for (int c = 0; c < columns.size(); c++) {
            Column column = columns.get(c);
            config.getColumnTitleStyle().fillPaint(paint);
            int width = config.isShowColumnTitle()
                    ? (int) Math.ceil(paint.measureText(column.getColumnName() == null ? "" : column.getColumnName()))
                    + config.getColumnTitleHorizontalPadding() * 2 : 0;
            IDrawFormat<Object> format = formatOf(column);
            for (int r = 0; r < rows.size(); r++) {
                width = Math.max(width, format.measureWidth(column, r, config) + config.getHorizontalPadding() * 2);
            }
            widths[c] = width;
        }
        rowHeights.clear();
        contentHeight = 0;
        for (int r = 0; r < rows.size(); r++) {
            int height = 0;
            for (Column column : columns) {
                height = Math.max(height, formatOf(column).measureHeight(column, r, config));
            }
            height += config.getVerticalPadding() * 2;
            rowHeights.add(height);
            contentHeight += height;
        }
        int total = 0;
        for (int width : widths) {
            total += width;
        }
        if (columns.size() > 0 && total < config.getMinTableWidth()) {
            int extra = config.getMinTableWidth() - total;
            for (int c = 0; c < widths.length; c++) {
                int share = extra / widths.length + (c < extra % widths.length ? 1 : 0);
                widths[c] += share;
            }
            total = config.getMinTableWidth();
        }
        for (int c = 0; c < columns.size(); c++) {
            columns.get(c).setComputeWidth(widths[c]);
        }
        tableWidth = total;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = titleHeight + contentHeight + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? tableWidth + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    /**
     * Draws only the column title row and the cells: no table title, no X or Y sequence headers,
     * and columns marked fixed scroll like the rest. SmartTable by default shows the table's name
     * as a title and both sequences, and keeps fixed columns in place when scrolling horizontally.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (columns.isEmpty()) {
            return;
        }
        Paint paint = config.getPaint();
        int left0 = getPaddingLeft();
        int top0 = getPaddingTop();

        // Rows, moved by the scroll offset, below the title row.
        canvas.save();
        canvas.clipRect(getScrollX() + left0, getScrollY() + top0 + titleHeight,
                getScrollX() + getWidth() - getPaddingRight(), getScrollY() + getHeight() - getPaddingBottom());
        int top = top0 + titleHeight;
        for (int r = 0; r < rows.size(); r++) {
            int height = rowHeights.get(r);
            int left = left0;
            for (int c = 0; c < columns.size(); c++) {
                Column column = columns.get(c);
                rect.set(left, top, left + column.getComputeWidth(), top + height);
                drawCell(canvas, column, r, c, paint);
                left += column.getComputeWidth();
            }
            top += height;
        }
        canvas.restore();

        // The title row stays at the top; it moves with horizontal scrolling only.
        if (titleHeight > 0) {
            canvas.save();
            canvas.translate(0, getScrollY());
            int left = left0;
            for (int c = 0; c < columns.size(); c++) {
                Column column = columns.get(c);
                rect.set(left, top0, left + column.getComputeWidth(), top0 + titleHeight);
                if (config.getColumnTitleBackground() != null) {
                    config.getColumnTitleBackground().drawBackground(canvas, rect, paint);
                }
                config.getColumnTitleStyle().fillPaint(paint);
                DrawUtils.drawMultiText(canvas, paint, rect, new String[]{column.getColumnName() == null ? "" : column.getColumnName()});
                config.getColumnTitleGridStyle().fillPaint(gridPaint);
                config.getTableGridFormat().drawColumnTitleGrid(canvas, rect, c, gridPaint);
                left += column.getComputeWidth();
            }
            canvas.restore();
        }
    }

    @SuppressWarnings("unchecked")
    private void drawCell(Canvas canvas, Column column, int row, int col, Paint paint) {
        cellInfo.set(column, column.formatData(row), column.format(row), col, row);
        formatOf(column).draw(canvas, rect, cellInfo, config);
        config.getContentGridStyle().fillPaint(gridPaint);
        config.getTableGridFormat().drawContentGrid(canvas, col, row, rect, cellInfo, gridPaint);
    }

    private int maxScrollX() {
        return Math.max(0, tableWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, titleHeight + contentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return titleHeight + contentHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return tableWidth + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag stops as soon as the finger lifts; SmartTable carries a fast drag on as a fling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = lastX - event.getX();
                float dy = lastY - event.getY();
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    int x = Math.max(0, Math.min(maxScrollX(), getScrollX() + (int) dx));
                    int y = Math.max(0, Math.min(maxScrollY(), getScrollY() + (int) dy));
                    boolean moved = x != getScrollX() || y != getScrollY();
                    scrollTo(x, y);
                    if (getParent() != null) {
                        // Keeps the drag while the table can move; at an edge the parent may take it.
                        getParent().requestDisallowInterceptTouchEvent(moved);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            }
            default:
                dragging = false;
                return true;
        }
    }
}
