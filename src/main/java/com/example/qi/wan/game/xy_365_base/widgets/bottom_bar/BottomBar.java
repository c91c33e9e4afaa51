/*
 * Lays tabs out in a horizontal row and keeps one tab marked selected. addItem fixes each tab's
 * position as its index and wires its click to select. select updates the selection and then calls
 * the listener. setCurrentItem queues the same select on the view's message queue.
 */
package com.example.qi.wan.game.xy_365_base.widgets.bottom_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width BottomBarTabs. A tap selects a tab and tells the listener which tab was
 * selected, which one lost the selection, or that the selected tab was tapped again.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * Starts at 0, so the first tab added is shown selected before any tap.
     */
    private int currentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        // The position is the tab's index when added, captured by its click listener.
        final int position = tabs.size();
        tab.setTabPosition(position);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the bar's width.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        addView(tab, params);
        tabs.add(tab);
        tab.setSelected(position == currentPosition);
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at position as a tap would, once the bar has been laid out.
     */
    public void setCurrentItem(final int position) {
        // Goes through the message queue, so the call returns before the tab changes and the
        // listener fires later.
        post(new Runnable() {
            @Override
            public void run() {
                select(position);
            }
        });
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public BottomBarTab getItem(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    private void select(int position) {
        // Out-of-range positions, including any on an empty bar, are ignored with no callback.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (position == currentPosition) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        int prePosition = currentPosition;
        currentPosition = position;
        tabs.get(prePosition).setSelected(false);
        tabs.get(position).setSelected(true);
        if (listener != null) {
            // The new tab is reported before the old one's unselect; e.g. tapping tab 2 while tab
            // 0 is current calls onTabSelected(2, 0) then onTabUnselected(0).
            listener.onTabSelected(position, prePosition);
            listener.onTabUnselected(prePosition);
        }
    }
}
