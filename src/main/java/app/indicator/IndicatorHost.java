/*
 * Contract for a banner page indicator: it receives page-change callbacks and exposes its view, a
 * position update and the banner's indicator settings.
 */
package app.indicator;

import android.view.View;

import com.youth.banner.listener.OnPageChangeListener;

public interface IndicatorHost extends OnPageChangeListener {
    View getIndicatorView();

    void setPosition(int current, int count);

    /**
     * Fully qualified: the banner's indicator settings.
     */
    com.youth.banner.config.IndicatorConfig getIndicatorConfig();
}
