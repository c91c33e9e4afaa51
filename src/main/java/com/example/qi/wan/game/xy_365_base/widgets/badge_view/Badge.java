/*
 * Contract for a number badge bound to a target view; every setter returns the badge so calls
 * chain, and the boolean flags say whether a size is in sp or dp rather than raw pixels.
 */
package com.example.qi.wan.game.xy_365_base.widgets.badge_view;

import android.view.View;

import androidx.annotation.ColorInt;

/**
 * A number badge drawn over a target view.
 */
public interface Badge {

    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeBackgroundColor(@ColorInt int color);

    Badge bindTarget(View targetView);

    View getTargetView();

    void hide(boolean animate);
}
