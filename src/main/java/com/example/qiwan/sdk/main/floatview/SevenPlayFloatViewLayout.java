/*
 * A FrameLayout shown as its own attached-dialog window over an activity. It holds float views
 * that follow a finger drag and then slide to the nearer side of the screen. dispatchTouchEvent
 * drives the gesture: a down records positions, and a move turns the raw screen position into
 * window x/y clamped to screenBounds. An up decides whether the gesture was a drag or a long
 * press, which is consumed, or a short tap, which is passed on and also sent as onClick to the
 * touched float view. Each window update is saved in FloatViewManager so a later window starts
 * from the same place. Each child is told whether the window sits on the left half.
 */
package com.example.qiwan.sdk.main.floatview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class SevenPlayFloatViewLayout extends FrameLayout {

    public SevenPlayFloatViewLayout(Context context) {
        this(context, null);
    }

    public SevenPlayFloatViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SevenPlayFloatViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPos.set(ev.getRawX(), ev.getRawY());
                downTime = System.currentTimeMillis();

                lastPos.set(ev.getRawX(), ev.getRawY());
                // updatePosition subtracts this offset from the raw finger position to get the
                // window origin.
                touchOffset.set(ev.getX() + viewBounds.width() * 0.5f,
                        ev.getY() + viewBounds.height() * 0.5f);
                dragPos.set(lastPos);
                updateChildrenPosition(true);
                moved = false;
                consumeTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentPos.set(ev.getRawX(), ev.getRawY());
                final float dx = currentPos.x - lastPos.x;
                final float dy = currentPos.y - lastPos.y;
                // lastPos is updated on every move, so only a single step larger than touchSlop
                // sets moved; a drag made of small steps leaves it false.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                dragPos.set(currentPos);
                lastPos.set(currentPos);
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upPos.set(ev.getRawX(), ev.getRawY());

                final long downUpTime = Math.abs(System.currentTimeMillis() - downTime);
                // Example: a 120 ms tap with no large step gives false and reaches the children
                // through super; holding 500 ms or more, or dragging, gives true and keeps the
                // event away from them.
                consumeTouch = (downUpTime >= 500L) || moved;

                applyLayoutParams(false);

                if (moved) {
                    animateToEdge();
                    moved = false;
                }

                // Down and up less than 10 px apart count as a tap on a child, checked after any
                // edge slide has started.
                if (getTouchDistance() < 10.) {
                    dispatchEventToChildren(ev);
                }
                break;
            default:
                break;
        }
        if (consumeTouch) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void updatePosition() {
        float targetX = dragPos.x - touchOffset.x;
        float targetY = dragPos.y - touchOffset.y;
        // Clamps the origin so the window stays on screen. Example: with screenBounds
        // (0,0,2250,930), a target of (2400,-5) becomes (2250,0).
        if (targetX <= screenBounds.left) {
            targetX = screenBounds.left;
        }
        if (targetY <= screenBounds.top) {
            targetY = screenBounds.top;
        }
        if (targetY >= screenBounds.bottom) {
            targetY = screenBounds.bottom;
        }
        if (targetX >= screenBounds.right) {
            targetX = screenBounds.right;
        }
        layoutParams.x = (int) targetX;
        layoutParams.y = (int) targetY;
        applyLayoutParams(true);
    }

    /**
     * Reused by every animateToEdge, which sets the real start and end values each time.
     */
    public final ValueAnimator animator = ValueAnimator.ofInt(0, 0);
    public final PointF lastPos = new PointF();
    public final PointF downPos = new PointF();
    public final PointF upPos = new PointF();
    public final PointF currentPos = new PointF();
    public final Rect viewBounds = new Rect();
    public final RectF childBounds = new RectF();
    public final Rect screenBounds = new Rect();
    public boolean fullScreen = false;

    // Width and height set
    public Point fixedSize = new Point();
    public boolean moved = false, showing = false;

    public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    public final WindowManager windowManager;

    public final PointF dragPos = new PointF();
    public final PointF touchOffset = new PointF();

    public boolean consumeTouch = false;

    public long downTime = 0;
    public final int touchSlop;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // These stay 0 unless show got explicit pixel sizes, in which case screenBounds spans the
        // full screen.
        final int width = fixedSize.x;
        final int height = fixedSize.y;

        BarUtils.getNavBarHeight();
        // The longer screen side is always taken as the width and the shorter as the height.
        // Example: a 2400x1080 screen with a 150x150 window gives bounds (0,0,2250,930).
        screenBounds.set(0, 0, getMaxScreenSide() - width, getMinScreenSide() - height);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public final void animateToEdge() {
        // Slides x to the left or right bound, whichever half holds the current x; y is left
        // unchanged.
        animator.setIntValues(layoutParams.x, isOnLeftHalf() ? screenBounds.left : screenBounds.right);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300L);
        // Clears the listener from the previous slide so frames are not applied twice on the
        // reused animator.
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(animation -> onAnimationUpdate(animation));
        animator.start();
    }

    public final boolean isOnLeftHalf() {
        return layoutParams.x < screenBounds.centerX();
    }

    public final void applyLayoutParams(boolean useAnimation) {
        try {
            // updateViewLayout works only once the view is added to the window manager; before
            // show or after dismiss only the children are updated. Each attached update, including
            // the one on every touch up and each animation frame, marks the position as chosen by
            // the user. Any exception is printed and then ignored.
            if (isAttachedToWindow()) {
                FloatViewManager.getInstance().savedPosition.set(layoutParams.x, layoutParams.y);
                FloatViewManager.getInstance().userPositioned = true;
                windowManager.updateViewLayout(this, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateChildrenPosition(useAnimation);
    }

    public final void updateChildrenPosition(boolean useAnimation) {
        final boolean onLeft = isOnLeftHalf();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SevenPlayFloatView) {
                SevenPlayFloatView floatView = (SevenPlayFloatView) child;
                floatView.updatePosition(onLeft, useAnimation);
            }
        }
    }

    public boolean show(Activity activity, FrameLayout.LayoutParams layoutParams) {

        // A second call while showing leaves the window and its parameters as they are.
        if (showing) {
            return true;
        }

        final IBinder binder = resolveWindowToken(activity);
        // The activity window has no token yet. The call retries 555 ms later on the main thread
        // and reports false.
        if (binder == null) {
            // the layout is not attached yet, so its own postDelayed would wait for an attach that never comes
            new Handler(Looper.getMainLooper()).postDelayed(() -> showAfterDelay(activity, layoutParams), 555L);
            return false;
        }

        // LayoutParams
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.gravity = Gravity.START | Gravity.TOP;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        this.layoutParams.windowAnimations = android.R.style.Animation_Toast;

        int initialX = FloatViewManager.getInstance().savedPosition.x;
        // Without a saved user position, explicit sizes place the window at the right edge, just
        // above mid height. Example: 150x150 on 2400x1080 gives x = 2250 and y = 540 - 150 = 390.
        if (layoutParams.width != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.width != FrameLayout.LayoutParams.WRAP_CONTENT && !FloatViewManager.getInstance().userPositioned) {
            initialX = getMaxScreenSide() - layoutParams.width;
        }
        int initialY = FloatViewManager.getInstance().savedPosition.y;
        if (layoutParams.height != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.height != FrameLayout.LayoutParams.WRAP_CONTENT && !FloatViewManager.getInstance().userPositioned) {
            initialY = (int) (getMinScreenSide() * .5) - layoutParams.height;
        }
        if (layoutParams.width != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.width != FrameLayout.LayoutParams.WRAP_CONTENT) {
            fixedSize.x = layoutParams.width;
        }
        if (layoutParams.height != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
            fixedSize.y = layoutParams.height;
        }

        this.layoutParams.x = initialX;
        this.layoutParams.y = initialY;
        this.layoutParams.token = binder;

        // While the activity is finishing nothing is added. showing stays false so that a retry on
        // the top activity 3 s later can proceed.
        if (activity.isFinishing()) {
            showing = false;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                showOnTopActivity(layoutParams);
            }, 3000L);
            return true;
        }
        windowManager.addView(this, this.layoutParams);
        showing = true;
        return true;
    }

    public void dismiss() {
        try {
            if (!showing) {
                return;
            }
            if (isAttachedToWindow()) {
                // Removes the window synchronously, so it is gone before showing is cleared.
                windowManager.removeViewImmediate(this);
            }
            showing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Distance between down and up in pixels. Example: (100,100) to (106,108) gives 10, which does
     * not count as a tap.
     */
    public final double getTouchDistance() {
        double x = Math.pow(Math.abs(downPos.x - upPos.x), 2);
        double y = Math.pow(Math.abs(downPos.y - upPos.y), 2);
        return Math.sqrt(x + y);
    }

    public final int getMaxScreenSide() {
        return Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    public final int getMinScreenSide() {
        return Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    public final IBinder resolveWindowToken(Activity activity) {
        if (activity == null) {
            return null;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }

        // Refreshes fullScreen as a side effect on each call. The decor's token stays null until
        // the decor is attached, which triggers the retry path in show.
        fullScreen = ScreenUtils.isFullScreen(activity);
        View decorView = window.getDecorView();
        if (decorView != null) {
            return decorView.getWindowToken();
        } else {
            return null;
        }
    }

    public final void dispatchEventToChildren(MotionEvent event) {
        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);
            if (child instanceof SevenPlayFloatView) {
                // Compares the event's local position with each child's bounds; every float view
                // under the finger gets onClick.
                if (isTouchInside(child, event)) {
                    ((SevenPlayFloatView) child).onClick();
                }
            }
        }
    }

    public final boolean isTouchInside(View view, MotionEvent ev) {
        final int left = (int) view.getX();
        final int right = left + view.getWidth();
        final int top = (int) view.getY();
        final int bottom = top + view.getHeight();
        childBounds.set(left, top, right, bottom);

        final float x = ev.getX();
        final float y = ev.getY();

        return childBounds.contains(x, y);
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        // Each frame moves only x and updates the children without their own animation.
        layoutParams.x = (Integer) animation.getAnimatedValue();
        applyLayoutParams(false);
    }

    private void showAfterDelay(Activity activity, FrameLayout.LayoutParams layoutParams) {
        // a layout whose float views were detached meanwhile stays closed
        if (getChildCount() > 0) show(activity, layoutParams);
    }

    private void showOnTopActivity(FrameLayout.LayoutParams layoutParams) {
        // If there is no top activity, resolveWindowToken returns null, so show schedules another
        // retry.
        show(ActivityUtils.getTopActivity(), layoutParams);
    }
}
