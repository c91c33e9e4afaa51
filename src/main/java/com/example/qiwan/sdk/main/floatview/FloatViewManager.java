/*
 * A process-wide singleton that keeps one shared SevenPlayFloatViewLayout window and the last
 * position the user dragged it to. attach creates the layout on first use, replaces any child with
 * the same simple class name and asks the layout to show. detach removes a view, and it closes and
 * drops the layout only once no children remain, so the next attach builds a new one. The layout
 * writes savedPosition and userPositioned while it moves, and show reads them when it places a
 * window.
 */
package com.example.qiwan.sdk.main.floatview;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

public class FloatViewManager {

    public final Point savedPosition = new Point(0, 0);
    public boolean userPositioned = false;

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily without locking.
     */
    public static final class InstanceHolder {
        public static final FloatViewManager instance = new FloatViewManager();

        public static FloatViewManager getInstance() {
            return instance;
        }
    }

    public static FloatViewManager getInstance() {
        return InstanceHolder.getInstance();
    }


    public SevenPlayFloatViewLayout layout;

    public boolean attach(SevenPlayFloatView floatView, FrameLayout.LayoutParams params) {
        if (layout == null) {
            layout = new SevenPlayFloatViewLayout(floatView.getContext());
        }

        String clazzName = floatView.getClass().getSimpleName();

        int childCount = layout.getChildCount();
        // iterate backwards so removing a child does not shift the ones still to check
        for (int index = childCount - 1; index >= 0; index--) {
            final View child = layout.getChildAt(index);
            String tempName = child.getClass().getSimpleName();

            // detach child if exist
            if (tempName.equals(clazzName)) {
                layout.removeView(child);
            }
        }
        layout.addView(floatView, params);

        // The float view's context must be an Activity for this cast. The result is false when
        // show has to retry later because no window token exists yet.
        return layout.show((Activity)floatView.getContext(), params);
    }

    public void detach(SevenPlayFloatView floatView) {
        if (floatView == null) {
            return;
        }

        if (layout != null) {
            layout.removeView(floatView);
            // another float view (the icon or the notice) still shows in this layout
            if (layout.getChildCount() > 0) return;
            layout.dismiss();
        }

        // Also reached when there was no layout, which leaves the field null.
        layout = null;
    }
}
