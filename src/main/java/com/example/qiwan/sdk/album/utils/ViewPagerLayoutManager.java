/*
 * Turns a LinearLayoutManager into a pager: a PagerSnapHelper settles scrolls on single items, and
 * the manager reports page events to a PageCallback. The child attach listener reports the first
 * laid-out page and every page that leaves the screen; onScrollStateChanged reports the page that
 * settles once scrolling stops; the scroll overrides record the last direction used for release
 * events. Nothing is reported until setOnViewPagerListener has set a callback.
 */
package com.example.qiwan.sdk.album.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that moves one page at a time (each item fills the list) and tells a
 * PageCallback when the first page is laid out, when a page settles as the selected one, and when
 * a page leaves the screen.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PageCallback callback;
    private RecyclerView recyclerView;
    /** Last scroll direction along the orientation: positive towards the next page. */
    private int drift;
    /**
     * NO_POSITION until the first page attaches; afterwards the last page reported, so settling
     * again on the same page reports nothing.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // Fires once: only for the first child attached while no page has been
                    // selected yet.
                    if (callback != null && getChildCount() == 1 && selectedPosition == RecyclerView.NO_POSITION) {
                        selectedPosition = getPosition(view);
                        callback.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    if (callback != null) {
                        // The first argument is true when the last scroll moved towards the next
                        // page or did not move (drift 0).
                        callback.onPageRelease(drift >= 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Skipping a repeat attach of the same RecyclerView keeps the child listener from being
        // added twice.
        if (recyclerView != view) {
            recyclerView = view;
            // attachToRecyclerView throws IllegalStateException when another fling listener is
            // already set, so the snap helper is attached only when none is.
            if (view.getOnFlingListener() == null) {
                snapHelper.attachToRecyclerView(view);
            }
            view.addOnChildAttachStateChangeListener(attachListener);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(attachListener);
        recyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a finished scroll matters; dragging and settling states are skipped.
        if (state != RecyclerView.SCROLL_STATE_IDLE || callback == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        if (position != selectedPosition) {
            selectedPosition = position;
            // The second argument marks the last item: with 5 items, settling on position 4
            // reports (4, true).
            callback.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The scroll amount is stored before scrolling so a page detached during this scroll is
        // released with the current direction.
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
