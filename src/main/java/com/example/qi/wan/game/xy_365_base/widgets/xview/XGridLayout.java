/*
 * Lays out adapter views in a grid of equal columns. Each measure pass discards the children and
 * rebuilds them from the adapter, capped at maxItem, then takes the widest child with its margins
 * as the cell width and fits as many cells as the padded width allows. onMeasure stores the column
 * count, column width and each row's top in fields that onLayout reads to place child i at row i /
 * columns and column i % columns. A DataSetObserver turns adapter changes into a new layout pass;
 * it is registered while attached and replaced when the adapter changes.
 */
package com.example.qi.wan.game.xy_365_base.widgets.xview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ObservableAdapter;

/**
 * 网格布局: builds its children from an ObservableAdapter, like XFlowLayout, and places them in
 * equal columns. The column count is as many cells of the first child's width as fit in a row (one
 * for full-width children). At most maxItem items are shown.
 */
public class XGridLayout extends ViewGroup {

    /**
     * Negative values show nothing; Integer.MAX_VALUE leaves the adapter count as the only limit.
     */
    public int maxItem = Integer.MAX_VALUE;
    public ObservableAdapter adapter;
    public DataSetObserver dataSetObserver;
    /**
     * Keeps the observer from being registered twice, since both setAdapter and onAttachedToWindow
     * register it.
     */
    public boolean observerRegistered = false;

    private int columns = 1;
    private int columnWidth = 0;
    /**
     * Top of each row plus one extra entry for the bottom of the last row, written by onMeasure
     * and read by onLayout.
     */
    private int[] rowTops = new int[0];

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children get MarginLayoutParams so measure and layout can add their margins.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public ObservableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(final ObservableAdapter adapter) {
        // The observer is removed from the old adapter before the adapter and observer fields are
        // overwritten.
        unregisterObserver();
        this.adapter = adapter;
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // The children are rebuilt from the adapter in onMeasure.
                requestLayout();
            }
        };
        registerObserver();
        requestLayout();
    }

    /**
     * Caps the number of items shown; Integer.MAX_VALUE shows them all.
     */
    public void setMaxItem(int maxItem) {
        this.maxItem = maxItem;
        requestLayout();
    }

    public final void registerObserver() {
        if (adapter != null && dataSetObserver != null && !observerRegistered) {
            adapter.registerDataSetObserver(dataSetObserver);
            observerRegistered = true;
        }
    }

    public final void unregisterObserver() {
        if (adapter != null && dataSetObserver != null && observerRegistered) {
            observerRegistered = false;
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerObserver();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering on detach means adapter changes request no layout while the grid is off
        // screen; attaching registers again.
        unregisterObserver();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are recreated on every measure pass, so whatever the adapter returns is rebuilt
        // each time the grid is measured.
        removeAllViews();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
        // For example 10 items with maxItem 6 gives 6; a null adapter gives 0.
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), Math.max(0, maxItem));
        int cellWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, this);
            addView(child);
            // Measured against the grid's own spec, so the cell width comes from each child's own
            // width, not from a column.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            cellWidth = Math.max(cellWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        // With a content width of 1000 and a widest cell of 300 this gives 3 columns of 333 px; a
        // cell wider than the content still gives one column.
        columns = cellWidth > 0 && contentWidth > 0 ? Math.max(1, contentWidth / cellWidth) : 1;
        columnWidth = columns > 0 ? contentWidth / columns : contentWidth;

        // Rounds up, so 7 items in 3 columns make 3 rows.
        int rows = (count + columns - 1) / columns;
        rowTops = new int[rows + 1];
        int y = getPaddingTop();
        int maxRowWidth = 0;
        for (int row = 0; row < rows; row++) {
            rowTops[row] = y;
            int rowHeight = 0;
            int rowWidth = 0;
            for (int col = 0; col < columns; col++) {
                int index = row * columns + col;
                if (index >= count) {
                    break;
                }
                View child = getChildAt(index);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                rowWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            maxRowWidth = Math.max(maxRowWidth, rowWidth);
            y += rowHeight;
        }
        rowTops[rows] = y;
        int height = y + getPaddingBottom();
        // Only an unspecified width is wrapped to the widest row; exact and at-most specs take the
        // full given size.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? maxRowWidth + getPaddingLeft() + getPaddingRight() : widthSize;
        // resolveSize keeps the content height within an at-most or exact height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int row = i / columns;
            int col = i % columns;
            // For example child 4 with 3 columns of 333 px lands in row 1, column 1, at
            // paddingLeft + 333 + its left margin.
            int left = getPaddingLeft() + col * columnWidth + lp.leftMargin;
            // Falls back to the top padding when no row top was recorded for this row.
            int top = (row < rowTops.length ? rowTops[row] : getPaddingTop()) + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
