/*
 * Arranges views supplied by an ObservableAdapter into wrapping rows, with optional per-row
 * centering and a row cap. Each measure pass removes the current children, asks the adapter for
 * every view, measures it, and adds only the views that fit the row and height limits. The layout
 * pass then walks the added children in the same order and repeats the same wrap test to place
 * them. Row widths recorded during measuring are read during layout for centering, so layout
 * relies on a measure having run first. An adapter observer, registered while attached, requests a
 * new layout when the data changes.
 */
package com.example.qi.wan.game.xy_365_base.widgets.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.example.qiwan.sdk.R;

import app.adapter.ObservableAdapter;

/**
 * 流式布局
 */
public class XFlowLayout extends ViewGroup {

    /**
     * Row limit; any value below 1, including the default -1, means unlimited rows.
     */
    public int maxLines = -1;
    /**
     * Outer widths (margins included) of each row, keyed by row number starting at 1; filled by
     * onMeasure only when centering is on and read by onLayout.
     */
    public final SparseIntArray lineWidths = new SparseIntArray();
    public boolean centerHorizontal = false;
    public ObservableAdapter adapter;
    public DataSetObserver dataSetObserver;
    /**
     * Keeps the same observer from being registered twice or unregistered when it is not
     * registered.
     */
    public boolean observerRegistered = false;

    public XFlowLayout(Context context) {
        this(context, null);
    }

    public XFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both attributes fall back to no row limit and left alignment when they are absent.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XFlowLayout, defStyleAttr, 0);
        maxLines = a.getInteger(R.styleable.XFlowLayout_seven_play_max_line, -1);
        centerHorizontal = a.getBoolean(R.styleable.XFlowLayout_seven_play_center_horizontal, false);
        a.recycle();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get MarginLayoutParams, which the casts in onMeasure and onLayout rely
        // on to read margins.
        return new MarginLayoutParams(getContext(), attrs);
    }

    public ObservableAdapter getAdapter() {
        return adapter;
    }

    public final void registerObserver() {
        if (adapter != null && dataSetObserver != null && !observerRegistered) {
            adapter.registerDataSetObserver(dataSetObserver);
            observerRegistered = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerObserver();
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterObserver();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int preHeight = 0;
        int len = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Mirrors the overflow test in onMeasure so that row numbers line up with the keys in
            // lineWidths.
            if (x + cWidth > getWidth() - getPaddingRight()) {// 放不下，换行
                x = getPaddingLeft();
                y += preHeight;
                preHeight = cHeight;

                len++;
                if (centerHorizontal) {
                    // Centers the row in the padded width; for example, width 300, padding 10 on
                    // each side and a row width of 200 give (300 - 20 - 200) / 2 + 10 = 50.
                    x = (getWidth() - getPaddingLeft() - getPaddingRight() - lineWidths.get(len)) / 2 + getPaddingLeft();
                }

                // A child wider than the content area starts at the left padding and has its right
                // edge pinned inside the right padding, ignoring any centering offset.
                if (cWidth > getWidth() - getPaddingLeft() - getPaddingRight()) {
                    child.layout(getPaddingLeft() + lp.leftMargin,
                            y + lp.topMargin,
                            getWidth() - getPaddingRight() - lp.rightMargin,
                            y + lp.topMargin + child.getMeasuredHeight());
                } else {
                    child.layout(x + lp.leftMargin,
                            y + lp.topMargin,
                            x + child.getMeasuredWidth() + lp.leftMargin,
                            y + lp.topMargin + child.getMeasuredHeight()
                    );
                }
                x += cWidth;

            } else {
                // The first row has no wrap to advance the counter, so it is moved to 1 here once
                // before that row is centered.
                if (len == 0 && centerHorizontal) {
                    len++;
                    x = (getWidth() - getPaddingLeft() - getPaddingRight() - lineWidths.get(len)) / 2 + getPaddingLeft();
                }
                child.layout(x + lp.leftMargin,
                        y + lp.topMargin,
                        x + child.getMeasuredWidth() + lp.leftMargin,
                        y + lp.topMargin + child.getMeasuredHeight());
                x += cWidth;

                // The tallest child in a row sets how far y moves down at the next wrap.
                if (cHeight > preHeight) {
                    preHeight = cHeight;
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no adapter the view takes no space and keeps whatever children it has.
        if (adapter == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);// 高度模式
        int measureWidth = 0;// 测量后的宽
        int measureHeight = 0;// 测量后的高
        int lineWidth = 0;// 一行的宽度
        int lineHeight = 0;// 一行的高度
        int len = 0;//一共多少行
        int cWidth;// 子view宽度
        int cHeight;// 子view高度
        MarginLayoutParams lp;
        measureWidth = measureWidth + getPaddingLeft();
        measureHeight = measureHeight + getPaddingTop();
        // Children are rebuilt from the adapter on every measure, calling getView per position
        // until a break stops the loop.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, this);// 先得到子view
            measureChild(child, widthMeasureSpec, heightMeasureSpec);// 测量子view

            lp = (MarginLayoutParams) child.getLayoutParams();
            cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Row numbering starts at 1 with the first child, matching the keys onLayout reads.
            if (len == 0) {
                len++;
            }
            // 判断换行
            if (cWidth + measureWidth > widthSize - getPaddingRight()) {// 宽度满要换行
                if (maxLines < 1 || len < maxLines) {// 只显示len行，超过的行不渲染
                    // Estimates the used height as the current child's height times the rows so
                    // far; if that plus vertical padding exceeds an exact height, this child and
                    // all later ones are dropped.
                    if (heightMode == MeasureSpec.EXACTLY && getPaddingTop() + getPaddingBottom() + len * cHeight > heightSize) {// 如果限定高度了，超出的不再渲染
                        break;
                    }
                    measureWidth = getPaddingLeft() + cWidth;// 重置行
                    measureHeight = measureHeight + lineHeight;// 加上上一行的高度

                    if (centerHorizontal) {
                        // Saves the finished row's width under its number before the counter moves
                        // on.
                        lineWidths.append(len, lineWidth);
                    }
                    len++;

                    lineWidth = cWidth;// 重置宽度
                    lineHeight = cHeight;// 重置高度
                } else {
                    // Row cap reached, so the overflowing child and every later one are left out.
                    break;
                }
            } else {
                lineWidth = lineWidth + cWidth;
                measureWidth = measureWidth + cWidth;
                if (cHeight > lineHeight) {//更新本行高度
                    lineHeight = cHeight;
                }
            }
            addView(child);// 最后添加子view（只添加放得下的view，过多的不添加）
        }
        // The last row never wraps, so its height and width are added after the loop.
        measureHeight = measureHeight + lineHeight;// 加上最后一行
        if (centerHorizontal) {
            lineWidths.append(len, lineWidth);
        }
        // Width always takes the spec size; height is the content height plus bottom padding
        // unless the spec is EXACTLY.
        setMeasuredDimension(widthSize, heightMode != MeasureSpec.EXACTLY ? (measureHeight + getPaddingBottom()) : heightSize);
    }

    public void setAdapter(final ObservableAdapter adapter) {
        // Runs before the null check and before the field is replaced, so the old adapter's
        // observer is removed even if the call then throws.
        unregisterObserver();
        if (adapter == null)
            throw new NullPointerException("FlowBaseAdapter is null");
        this.adapter = adapter;
        // A change triggers requestLayout, which re-runs onMeasure and rebuilds the children.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                requestLayout();
            }
        };
        // Registers whether or not the view is attached; onAttachedToWindow then sees the flag set
        // and skips it.
        registerObserver();
        requestLayout();
    }

    public final void unregisterObserver() {
        if (adapter != null && dataSetObserver != null && observerRegistered) {
            // Clearing the flag first makes later calls, such as detaching after setAdapter, skip
            // the unregister.
            observerRegistered = false;
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

}
