package com.example.qi.wan.game.xy_365_base;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Base of the SDK's fragments: a fragment of a stack (see {@link FragmentStack}) with
 * visibility callbacks. It is visible to the user while it is resumed, not hidden and its parent
 * is visible; {@link #onLazyInitView(Bundle)} runs once, right before the first
 * {@link #onSupportVisible()}.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    protected SupportActivity _mActivity;

    private final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate();
    private FragmentAnimator mFragmentAnimator;
    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;
    /** The fragment this one hid when it was started on the stack. */
    Fragment mBelow;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && isParentVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden && isParentVisible());
        }
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        return parent instanceof SupportFragment ? ((SupportFragment) parent).isSupportVisible() : parent.isVisible();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        // Children follow their parent: hiding a parent does not tell its children.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && child.isResumed() && !child.isHidden()) {
                ((SupportFragment) child).dispatchSupportVisible(visible);
            }
        }
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /** Runs once, the first time the fragment becomes visible to the user. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** The fragment became visible to the user. */
    public void onSupportVisible() {
    }

    /** The fragment stopped being visible to the user. */
    public void onSupportInvisible() {
    }

    /**
     * A back press reached this fragment. Return true to consume it; false lets its parent, then
     * the activity, handle it.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** The animations of this fragment's stack transactions. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN || transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (mFragmentAnimator == null) {
                mFragmentAnimator = onCreateFragmentAnimator();
            }
            if (mFragmentAnimator != null) {
                return mFragmentAnimator.createAnimator(enter, transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /** Loads the root fragment of a child stack in the given container of this fragment. */
    public void loadRootFragment(@IdRes int containerId, ISupportFragment toFragment) {
        FragmentStack.loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    /** Loads sibling child fragments (tabs) in one container; only showPosition is shown. */
    public void loadMultipleRootFragment(@IdRes int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentStack.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows one child fragment and hides another. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentStack.showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    /** Starts a fragment on top of this one's stack; back returns here. */
    public void start(ISupportFragment toFragment) {
        mDelegate.start(toFragment);
    }

    /** Starts a fragment in place of this one: this one leaves the stack. */
    public void startWithPop(ISupportFragment toFragment) {
        Fragment below = FragmentStack.below(getParentFragmentManager(), this);
        getParentFragmentManager().popBackStack();
        FragmentStack.start(getParentFragmentManager(), getId(), below, toFragment);
    }

    /** Pops the top of this fragment's stack. */
    public void pop() {
        getParentFragmentManager().popBackStack();
    }

    /** Pops the top of this fragment's child stack. */
    public void popChild() {
        getChildFragmentManager().popBackStack();
    }

    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = getView() != null ? getView() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    /** Stack operations of this fragment that subclasses cannot override. */
    public final class SupportFragmentDelegate {

        /** Starts a fragment in the container and stack this fragment belongs to. */
        public void start(ISupportFragment toFragment) {
            FragmentStack.start(getParentFragmentManager(), getId(),
                    FragmentStack.top(getParentFragmentManager(), getId()), toFragment);
        }
    }
}
