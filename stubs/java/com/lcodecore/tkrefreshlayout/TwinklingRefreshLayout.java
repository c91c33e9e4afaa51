/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a small working
 * pull-to-refresh / pull-to-load-more layout. Its content is its first XML child. Pulling down
 * when the content is at its top reveals the header view; released past the header height it
 * refreshes (onRefresh) until finishRefreshing(). Pulling up at the content's bottom reveals the
 * bottom view the same way and calls onLoadMore until finishLoadmore().
 */
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;

    private final FrameLayout headerContainer;
    private final FrameLayout bottomContainer;
    private View contentView;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;

    private final float headHeight;
    private final float maxHeadHeight;
    private final float bottomHeight;
    private final float maxBottomHeight;
    private final int touchSlop;

    private float downY;
    private float lastOffset;
    /** 1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int dragDirection = 0;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, the XML attributes are ignored: the header and footer heights are fixed
     * here, and the library's overscroll bounce is absent.
     */
    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        headHeight = 80 * density;
        maxHeadHeight = 150 * density;
        bottomHeight = 60 * density;
        maxBottomHeight = 120 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerContainer = new FrameLayout(context);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        bottomContainer = new FrameLayout(context);
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer && child != bottomContainer) {
                contentView = child;
                break;
            }
        }
    }

    public void setHeaderView(IHeaderView header) {
        headerView = header;
        headerContainer.removeAllViews();
        if (header != null) {
            headerContainer.addView(header.getView(), new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setBottomView(IBottomView bottom) {
        bottomView = bottom;
        bottomContainer.removeAllViews();
        if (bottom != null) {
            bottomContainer.addView(bottom.getView(), new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void startRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        animateTo(headHeight, 1);
        if (headerView != null) {
            headerView.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (headerView != null) {
            headerView.onFinish();
        }
        animateTo(0, 1);
    }

    public void finishLoadmore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        if (bottomView != null) {
            bottomView.onFinish();
        }
        animateTo(0, -1);
    }

    private boolean canChildScroll(int direction) {
        return contentView != null && contentView.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleStart(ev);
    }

    /**
     * Watches a gesture until it becomes a pull: down when the content is at its top, up when it
     * is at its bottom. Returns true once it is one.
     */
    private boolean handleStart(MotionEvent ev) {
        if (refreshing || loadingMore || contentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && !canChildScroll(-1)) {
                    dragDirection = 1;
                    downY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && enableLoadmore && !canChildScroll(1)) {
                    dragDirection = -1;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragDirection == 0) {
            // Touches no child took (an empty list) come here from the start.
            handleStart(event);
            return dragDirection != 0 || event.getActionMasked() == MotionEvent.ACTION_DOWN
                    || super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float dy = (event.getY() - downY) * DRAG_RATE;
                if (dragDirection == 1) {
                    float offset = Math.max(0, Math.min(dy, maxHeadHeight));
                    setOffset(offset, 1);
                    if (headerView != null) {
                        headerView.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
                    }
                } else {
                    float offset = Math.max(0, Math.min(-dy, maxBottomHeight));
                    setOffset(offset, -1);
                    if (bottomView != null) {
                        bottomView.onPullingUp(offset / bottomHeight, maxBottomHeight, bottomHeight);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int direction = dragDirection;
                dragDirection = 0;
                release(direction);
                return true;
            }
            default:
                return true;
        }
    }

    private void release(int direction) {
        if (direction == 1) {
            if (lastOffset >= headHeight) {
                startRefresh();
            } else {
                if (headerView != null) {
                    headerView.onPullReleasing(lastOffset / headHeight, maxHeadHeight, headHeight);
                    headerView.reset();
                }
                animateTo(0, 1);
            }
        } else if (direction == -1) {
            if (lastOffset >= bottomHeight) {
                loadingMore = true;
                animateTo(bottomHeight, -1);
                if (bottomView != null) {
                    bottomView.startAnim(maxBottomHeight, bottomHeight);
                }
                if (listener != null) {
                    listener.onLoadMore(this);
                }
            } else {
                if (bottomView != null) {
                    bottomView.onPullReleasing(lastOffset / bottomHeight, maxBottomHeight, bottomHeight);
                    bottomView.reset();
                }
                animateTo(0, -1);
            }
        }
    }

    private void animateTo(float target, final int direction) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(lastOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue(), direction);
            }
        });
        animator.start();
    }

    private void setOffset(float offset, int direction) {
        lastOffset = offset;
        FrameLayout container = direction == 1 ? headerContainer : bottomContainer;
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.height = (int) offset;
        container.setLayoutParams(params);
        if (contentView != null) {
            contentView.setTranslationY(direction == 1 ? offset : -offset);
        }
        if (offset == 0 && direction == 1 && !refreshing && headerView != null) {
            headerView.reset();
        }
        if (offset == 0 && direction == -1 && !loadingMore && bottomView != null) {
            bottomView.reset();
        }
    }
}
