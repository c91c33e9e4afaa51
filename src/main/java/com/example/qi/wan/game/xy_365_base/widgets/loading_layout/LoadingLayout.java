/*
 * Shows one of four states in a frame: the content children, or a loading, empty or error view
 * stacked above them. Every public show call goes through show(state), which records the state,
 * makes the layout visible, inflates the needed state view on first use, hides the other state
 * views and decides whether the content stays visible. The empty and error texts live in fields
 * and are written into each state view's R.id.mStateText after every show and text change, falling
 * back to LoadingConfig defaults. Content is known either from the XML children in onFinishInflate
 * or through addContentView.
 */
package com.example.qi.wan.game.xy_365_base.widgets.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.example.qiwan.sdk.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.loading.LoadingConfig;
import app.ui.loading.LoadingState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Switches between content, loading, empty and error views. The children declared in XML (or the
 * view a StateLayout is attached to) are the content; the three state views are inflated on first
 * use from the layouts in LoadingConfig, or from those set here. The empty and error views show
 * their text in the TextView R.id.mStateText; a tap on the error view runs the retry listener.
 */
public class LoadingLayout extends FrameLayout {

    /**
     * None until the first show call; replaceStateView only shows again once some state has been
     * shown.
     */
    protected LoadingState state = LoadingState.None;
    /**
     * Read on each show; when true, the shown state view's background is removed.
     */
    protected boolean noBackground = false;

    /**
     * The views toggled as content; state views are never put in this list, so show can hide the
     * content without touching them.
     */
    private final List<View> contentViews = new ArrayList<>();

    /**
     * Default layout ids are read from LoadingConfig when the layout is constructed, so later
     * config changes do not reach an existing layout.
     */
    @LayoutRes
    private int loadingLayoutId = LoadingConfig.INSTANCE.getLoadingLayout();
    @LayoutRes
    private int emptyLayoutId = LoadingConfig.INSTANCE.getEmptyLayout();
    @LayoutRes
    private int errorLayoutId = LoadingConfig.INSTANCE.getErrorLayout();

    private View loadingView;
    private View emptyView;
    private View errorView;

    /**
     * Null means the LoadingConfig default text is shown instead.
     */
    private String mEmptyText;
    private String mErrorText;
    private Function0<Unit> retryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs before any state view has been added, so every child inflated from XML is
        // recorded as content.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
    }

    /**
     * Adds a view that is shown as this layout's content.
     */
    protected void addContentView(View view) {
        contentViews.add(view);
        // Index 0 puts the content beneath any state views added earlier, so those keep drawing on
        // top.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LoadingState getState() {
        return state;
    }

    public void showLoading() {
        show(LoadingState.Loading);
    }

    public void showContent() {
        show(LoadingState.Content);
    }

    public void showEmpty() {
        show(LoadingState.Empty);
    }

    public void showError() {
        show(LoadingState.Error);
    }

    public void showError(String text) {
        // The text is stored before show, which then writes it into the error view through
        // applyTexts.
        mErrorText = text;
        show(LoadingState.Error);
    }

    /**
     * Ends the loading state, showing the content; any other state is kept.
     */
    public void hideLoading() {
        if (state == LoadingState.Loading) {
            showContent();
        }
    }

    /**
     * Hides the whole layout, content included, until the next show call.
     */
    public void hide() {
        // Only visibility changes; the state is kept, and any show call makes the layout visible
        // again.
        setVisibility(GONE);
    }

    public String getMEmptyText() {
        return mEmptyText;
    }

    public void setMEmptyText(String text) {
        mEmptyText = text;
        applyTexts();
    }

    public void setEmptyText(String text) {
        setMEmptyText(text);
    }

    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String text) {
        mErrorText = text;
        applyTexts();
    }

    public void setErrorText(String text) {
        setMErrorText(text);
    }

    public void setOnRetryListener(Function0<Unit> listener) {
        // This setter and the two below write the same field, so whichever is called last wins.
        retryListener = listener;
    }

    public void setRetryListener(Function0<Unit> listener) {
        retryListener = listener;
    }

    public void setMRetryListener(Function0<Unit> listener) {
        retryListener = listener;
    }

    public void setLoadingLayout(@LayoutRes int layoutId) {
        loadingLayoutId = layoutId;
        // Returning null clears the field, so the next getLoadingView call inflates from the new
        // layout id.
        loadingView = replaceStateView(loadingView);
    }

    public void setEmptyLayout(@LayoutRes int layoutId) {
        emptyLayoutId = layoutId;
        emptyView = replaceStateView(emptyView);
    }

    protected void retry() {
        // With no listener, a tap on the error view or a retry-enabled empty view does nothing.
        if (retryListener != null) {
            retryListener.invoke();
        }
    }

    private View replaceStateView(View old) {
        if (old != null) {
            removeView(old);
        }
        if (state != LoadingState.None) {
            show(state);
        }
        return null;
    }

    private void show(LoadingState newState) {
        state = newState;
        setVisibility(VISIBLE);
        View target = null;
        if (newState == LoadingState.Loading) {
            target = getLoadingView();
        } else if (newState == LoadingState.Empty) {
            target = getEmptyView();
        } else if (newState == LoadingState.Error) {
            target = getErrorView();
        }
        // Each existing state view is shown only if it is the target; views not inflated yet are
        // null and skipped.
        setShown(loadingView, target == loadingView);
        setShown(emptyView, target == emptyView);
        setShown(errorView, target == errorView);
        // Content shows for Content and None, which have no target, and also under the empty view
        // when LoadingConfig.getShowContent() is true; for example Empty with that flag on leaves
        // both the content and the empty view visible.
        boolean contentShown = target == null || (newState == LoadingState.Empty && LoadingConfig.INSTANCE.getShowContent());
        for (View content : contentViews) {
            content.setVisibility(contentShown ? VISIBLE : GONE);
        }
        if (target != null) {
            if (noBackground) {
                target.setBackground(null);
            }
            // Moves the target above the content and the other state views in drawing order.
            target.bringToFront();
        }
        // Called last so a state view inflated during this call also gets its text.
        applyTexts();
    }

    private static void setShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    private void applyTexts() {
        setStateText(emptyView, mEmptyText != null ? mEmptyText : LoadingConfig.INSTANCE.getNoMsg());
        setStateText(errorView, mErrorText != null ? mErrorText : LoadingConfig.INSTANCE.getStateLoadFailed());
    }

    private static void setStateText(View stateView, String text) {
        if (stateView == null) {
            return;
        }
        // A state layout without R.id.mStateText simply shows no text.
        TextView textView = stateView.findViewById(R.id.mStateText);
        if (textView != null) {
            textView.setText(text);
        }
    }

    private View inflateStateView(@LayoutRes int layoutId) {
        // Inflating against this layout without attaching builds the root's layout params for this
        // FrameLayout; addView then places the view last, above the content.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(view);
        return view;
    }

    private View getLoadingView() {
        if (loadingView == null) {
            loadingView = inflateStateView(loadingLayoutId);
            // The loading view takes the taps, so the content below can't start a second request.
            loadingView.setClickable(true);
        }
        return loadingView;
    }

    private View getEmptyView() {
        if (emptyView == null) {
            emptyView = inflateStateView(emptyLayoutId);
            // The flag is checked once, at inflation; changing it later does not add or remove the
            // tap listener.
            if (LoadingConfig.INSTANCE.getEnableRetry()) {
                emptyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retry();
                    }
                });
            }
        }
        return emptyView;
    }

    private View getErrorView() {
        if (errorView == null) {
            errorView = inflateStateView(errorLayoutId);
            // The error view retries on tap whatever the config says, unlike the empty view.
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
        }
        return errorView;
    }
}
