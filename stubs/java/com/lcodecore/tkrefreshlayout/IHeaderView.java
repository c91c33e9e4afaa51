/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): the pull-down header that
 * the refresh layout drives.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /**
     * fraction is headHeight reached / headHeight needed to refresh (1 or more means release
     * starts the refresh).
     */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onFinish();

    void reset();
}
