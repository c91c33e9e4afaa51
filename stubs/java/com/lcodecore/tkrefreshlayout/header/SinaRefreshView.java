/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): the text header that says
 * "pull down", "release" and "refreshing". Its layout is getLayout() (0 builds a plain one): the
 * status goes into the layout's first TextView, its first ImageView turns as an arrow, and its
 * first ProgressBar shows while refreshing.
 */
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

public class SinaRefreshView extends FrameLayout implements IHeaderView {

    /**
     * These defaults are English here, while the library's own header defaults to Chinese strings.
     */
    protected String pullDownStr = "Pull down to refresh";
    protected String releaseRefreshStr = "Release to refresh";
    protected String refreshingStr = "Refreshing";

    private TextView statusText;
    private ImageView arrow;
    private ProgressBar progress;

    public SinaRefreshView(Context context) {
        this(context, null);
    }

    public SinaRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinaRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layout = getLayout();
        if (layout != 0) {
            inflate(context, layout, this);
        } else {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            text.setPadding(0, padding, 0, padding);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        statusText = find(this, TextView.class);
        arrow = find(this, ImageView.class);
        progress = find(this, ProgressBar.class);
        reset();
    }

    /**
     * The header's layout resource; 0 builds a plain text header.
     */
    protected int getLayout() {
        return 0;
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void setStatus(String text) {
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        setStatus(fraction < 1f ? pullDownStr : releaseRefreshStr);
        if (arrow != null) {
            arrow.setVisibility(VISIBLE);
            arrow.setRotation(fraction < 1f ? 0f : 180f);
        }
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        setStatus(fraction < 1f ? pullDownStr : releaseRefreshStr);
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        setStatus(refreshingStr);
        if (arrow != null) {
            arrow.setVisibility(GONE);
        }
        if (progress != null) {
            progress.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onFinish() {
        if (progress != null) {
            progress.setVisibility(GONE);
        }
    }

    @Override
    public void reset() {
        setStatus(pullDownStr);
        if (arrow != null) {
            arrow.setVisibility(VISIBLE);
            arrow.setRotation(0f);
        }
        if (progress != null) {
            progress.setVisibility(GONE);
        }
    }
}
