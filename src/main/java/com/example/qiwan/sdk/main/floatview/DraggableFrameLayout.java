/*
 * A FrameLayout whose children can be dragged anywhere with a ViewDragHelper. When a child is
 * released, it settles against the nearer left or right side with a margin and is kept inside the
 * top and bottom edges. The helper is built on the first onMeasure, which also records the
 * container width that the release logic uses. computeScroll, onInterceptTouchEvent and
 * onTouchEvent all call the helper, so they rely on a measure pass having run first. A touch is
 * claimed only when it lands inside a child, so a touch on empty space goes back to the parent.
 */
package com.example.qiwan.sdk.main.floatview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.blankj.utilcode.util.SizeUtils;

public class DraggableFrameLayout extends FrameLayout {
    public ViewDragHelper dragHelper;
    /**
     * Set once by initDragHelper, so later measure passes neither rebuild the helper nor convert
     * the margin again.
     */
    public boolean initialized = false;
    /**
     * Holds dp until initDragHelper runs and pixels after it, so read it only once the first
     * measure pass is done.
     */
    public int edgeMargin = 10; // 边距
    /**
     * Taken from the width measure spec, not the laid-out width; the release logic splits left
     * from right at half of it.
     */
    public int containerWidth; // 保存容器宽度

    public DraggableFrameLayout(Context context) {
        this(context, null);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the settle animation one step; invalidating triggers another computeScroll,
        // which repeats until the child reaches its target.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 在 onMeasure 中获取容器宽度
        containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        initDragHelper(); // 在 onMeasure 后再初始化 ViewDragHelper
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        if (hitChild(event)) {
            return true;
        }

        return false;
    }

    public final void initDragHelper() {
        if (initialized) return;
        initialized = true;
        // In the layout editor the pixel conversion is skipped, so the margin stays at the raw
        // value 10.
        if (!isInEditMode()) {
            edgeMargin = SizeUtils.dp2px(edgeMargin);
        }
        // 创建 ViewDragHelper 实例，设置拖动范围和松手后的贴边逻辑
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child can be grabbed by any pointer; the container itself never moves.
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return left; // 不限制水平拖动
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top; // 不限制垂直拖动
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A positive range marks the child as draggable along this axis when the helper
                // checks touch slop; a child as wide as the container gives 0.
                return getMeasuredWidth() - child.getMeasuredWidth(); // 计算水平拖动范围
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight(); // 计算垂直拖动范围
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                int childWidth = releasedChild.getWidth();
                int childHeight = releasedChild.getHeight();

                // 获取松手时元素的位置
                int childLeft = releasedChild.getLeft();
                int childTop = releasedChild.getTop();

                // 初始化目标位置
                int finalLeft = edgeMargin;  // 默认靠左
                int finalTop = childTop;

                // 顶部不超过边距
                if (childTop < edgeMargin) {
                    finalTop = edgeMargin;
                }

                // 判断左右靠边
                if (childLeft + (childWidth / 2) > containerWidth / 2) {
                    // 如果靠近右边，则贴右边
                    finalLeft = containerWidth - childWidth - edgeMargin;
                }

                // 判断底部是否超出容器范围
                if (finalTop + childHeight > getHeight()) {
                    // 如果元素超出底部，调整到容器底部
                    finalTop = getHeight() - childHeight - edgeMargin;
                }

                // 使用 ViewDragHelper 动画平滑移动到最终位置
                dragHelper.settleCapturedViewAt(finalLeft, finalTop);
                invalidate(); // 触发重绘
            }

        });

    }

    /**
     * getX and getY include any translation, so the hit box matches where each child is drawn, in
     * this layout's own coordinates like the event.
     */
    public final boolean hitChild(MotionEvent event) {
        // 检查所有child，只要有一个child命中，即为命中
        Rect rect = new Rect();
        for (int index = 0, size = getChildCount(); index < size; index++) {
            View child = getChildAt(index);
            rect.set((int) child.getX(), (int) child.getY(), (int) child.getX() + child.getWidth(), (int) child.getY() + child.getHeight());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }
}
