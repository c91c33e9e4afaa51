/*
 * Builds a bottom-bar tab entirely in code: a centred vertical column holding an icon and a
 * one-line title, with a small red dot layered over the frame for unread content. The fluent
 * setters fill in the icon, the title and the dot's visibility, and the owning bar assigns the
 * tab's position through the package-private setter. Selection goes through the overridden
 * setSelected, which lets the framework pass the state to the children and then recolours the
 * title.
 */
package com.example.qi.wan.game.xy_365_base.widgets.bottom_bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.example.qiwan.sdk.R;

/**
 * One tab of a BottomBar: an icon over a title, and a red dot for unread content. The selected
 * state reaches the icon (selector drawables follow it) and colours the title.
 */
public class BottomBarTab extends FrameLayout {

    /**
     * Title colour whenever the tab is not selected; the selected colour is read from resources on
     * each change.
     */
    private static final int NORMAL_TITLE_COLOR = Color.parseColor("#999999");

    private final ImageView icon;
    private final TextView title;
    private final View unread;
    /**
     * Stays -1 until the owning bar calls setTabPosition.
     */
    private int tabPosition = -1;

    public BottomBarTab(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);

        icon = new ImageView(context);
        // Sizes are dp values scaled by screen density, so at density 3 the icon is 72 px square.
        int iconSize = (int) (24 * density);
        column.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) (2 * density);
        column.addView(title, titleParams);

        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        unread = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        unread.setBackground(dot);
        int dotSize = (int) (7 * density);
        // The dot hangs from the top centre and is pushed right by 14 dp, so it sits off the
        // icon's upper right; at density 2 it is 14 px wide, 8 px from the top and 28 px right of
        // centre.
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        dotParams.topMargin = (int) (4 * density);
        dotParams.leftMargin = (int) (14 * density);
        addView(unread, dotParams);
        // The dot starts hidden until setUnreadVisible(true) is called.
        unread.setVisibility(GONE);

        // Runs once here so a fresh, unselected tab starts with the normal title colour.
        updateTitleColor();
    }

    public BottomBarTab setIconResource(@DrawableRes int resId) {
        icon.setImageResource(resId);
        return this;
    }

    public BottomBarTab setTitle(@StringRes int resId) {
        title.setText(resId);
        return this;
    }

    public BottomBarTab setUnreadVisible(boolean visible) {
        unread.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    void setTabPosition(int position) {
        tabPosition = position;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass call also passes the selected state to the icon, so selector drawables
        // switch on their own; the title colour has to be set by hand.
        super.setSelected(selected);
        updateTitleColor();
    }

    private void updateTitleColor() {
        title.setTextColor(isSelected()
                ? ContextCompat.getColor(getContext(), R.color.g_base_primary_color)
                : NORMAL_TITLE_COLOR);
    }
}
