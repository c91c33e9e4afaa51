/*
 * Adds 10 dp spacing around grid items. The column comes from the position after subtracting the
 * BaseQuickAdapter header count, and the span count and per-item span come from the layout
 * manager. Full-row items get only vertical gaps, odd column counts split the side gaps so every
 * gap matches, and even counts give the outer columns full edges and inner sides halves.
 */
package com.example.qi.wan.game.xy_365_base.uitl.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * GridSpacingDecoration
 * 网格列表的间隔
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 1;

    /**
     * Converted to pixels once, when the decoration is constructed.
     */
    private final int spaceSize = SizeUtils.dp2px(10);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // For adapters other than BaseQuickAdapter, realPosition stays 0, so every item is laid
        // out as column 0.
        int realPosition = 0;
        int position = parent.getChildAdapterPosition(view);
        if (adapter != null && adapter instanceof BaseQuickAdapter) {
            int count = ((BaseQuickAdapter<?, ?>) adapter).getHeaderLayoutCount();
            // Subtracting the headers makes the first data item column 0; for example, with one
            // header, adapter position 4 becomes 3.
            if (position >= count) {
                realPosition = position - count;
            } else {
                realPosition = position;
            }
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int span = 1;
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            if (spanSizeLookup != null) {
                // The span lookup is given the raw adapter position, headers included.
                span = spanSizeLookup.getSpanSize(position);
            }
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
        }

        // spanCount is a field updated only by grid and staggered managers, so any other manager
        // keeps the previous value, which starts at 1, and isOnRight reads the same value.
        int column = realPosition % spanCount;

        // Full-row item: the first position gets a full top gap and the others get half, with a
        // half bottom gap and no side insets.
        if (span == spanCount) {
            if (position == 0) {
                outRect.top = spaceSize;
            } else {
                outRect.top = spaceSize / 2;
            }
            outRect.bottom = spaceSize / 2;
            outRect.left = 0;
            outRect.right = 0;
        } else {
            if (spanCount % 2 != 0) {
                //奇数列时按列平分左右间隔
                outRect.left = spaceSize - column * spaceSize / spanCount;
                // With 30 px spacing and 3 columns, the left and right insets are 30/10, 20/20 and
                // 10/30, so every gap between neighbours and at the edges is 30.
                outRect.right = (column + 1) * spaceSize / spanCount;
                // Only the first row, by raw position, gets a top inset, and the bottom is always
                // full.
                if (position < spanCount) {
                    outRect.top = spaceSize;
                }
                outRect.bottom = spaceSize;
            } else if (isOnLeft(column)) {
                outRect.left = spaceSize;
                outRect.right = spaceSize / 2;
                outRect.top = spaceSize / 2;
                outRect.bottom = spaceSize / 2;
            } else if (isOnRight(column)) {
                outRect.left = spaceSize / 2;
                outRect.right = spaceSize;
                outRect.top = spaceSize / 2;
                outRect.bottom = spaceSize / 2;
            } else {
                outRect.left = spaceSize / 2;
                outRect.right = spaceSize / 2;
                outRect.bottom = spaceSize / 2;
                outRect.top = spaceSize / 2;
            }
        }
    }

    private boolean isOnLeft(int column) {
        return column == 0;
    }

    private boolean isOnRight(int column) {
        return column == spanCount - 1;
    }

}
