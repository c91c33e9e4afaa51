package com.example.qi.wan.game.xy_365_base.widgets.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The state layout as declared in XML, or built around an existing view:
 * {@code new StateLayout(context).attachTo(view).build()} puts the layout in the view's place and
 * the view inside it as its content.
 */
public class StateLayout extends LoadingLayout {

    private View target;
    private Function0<Unit> retryAction;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StateLayout attachTo(View view) {
        this.target = view;
        return this;
    }

    public StateLayout build() {
        if (target == null) {
            return this;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(this, index, params);
        }
        addContentView(target);
        target = null;
        return this;
    }

    public void setErrorTextEx(String text) {
        setErrorText(text);
    }

    /**
     * Shows the loading, empty and error views without their own background.
     */
    public void setNoBackground(boolean noBackground) {
        this.noBackground = noBackground;
    }

    public Function0<Unit> getMRetryAction() {
        return retryAction;
    }

    public void setMRetryAction(Function0<Unit> action) {
        retryAction = action;
        setRetryListener(action);
    }
}
