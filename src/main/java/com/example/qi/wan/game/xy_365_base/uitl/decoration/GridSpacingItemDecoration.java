/*
 * Spaces grid items using a fixed span count and spacing given at construction. The column is the
 * raw adapter position modulo spanCount. With includeEdge, the outer edges also get spacing, and
 * items of a JssBaseMultiAdapter that are SpanItem and span the full row lose their side insets;
 * without it, only the inner gaps are spaced.
 */
package com.example.qi.wan.game.xy_365_base.uitl.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qi.wan.game.xy_365_base.multi.JssBaseMultiAdapter;

import model.SpanItem;

/**
 * GridSpacingItemDecoration
 * 网格列表的间隔
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Uses the raw adapter position with no header adjustment.
        int column = position % spanCount;

        if (includeEdge) {
            int span = 1;
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            if (adapter instanceof JssBaseMultiAdapter) {
                JssBaseMultiAdapter baseMultiAdapter = (JssBaseMultiAdapter) adapter;
                // The bounds check keeps getItem away from positions outside the data, including
                // the -1 returned for a view with no adapter position.
                if (baseMultiAdapter.getData().size() > position && position >= 0) {
                    Object obj = baseMultiAdapter.getItem(position);
                    if (obj instanceof SpanItem) {
                        span = ((SpanItem) obj).getSpanSize();
                    }
                }
            }


            // For example, spacing 12 and 3 columns give left/right insets of 12/4, 8/8 and 4/12,
            // so every gap is 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (span == spanCount) {
                outRect.left = 0;
                outRect.right = 0;
            }

            // Each item gets half the spacing below it; first-row items get half the spacing on
            // top, and position 0 gets the full spacing.
            outRect.bottom = spacing / 2;
            if (position < spanCount) {
                outRect.top = outRect.bottom;
                if (position == 0) {
                    outRect.top = spacing;
                }
            }
        } else {
            // For example, spacing 12 and 3 columns give insets of 0/8, 4/4 and 8/0, so the inner
            // gaps are 12 and the outer edges get none.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows after the first get the full spacing above them as the vertical gap.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
