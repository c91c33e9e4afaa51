// Stand-in for Fragmentation (me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator), which is
// not served: a new fragment slides in from the right while the one below moves a little to the
// left; back reverses both.
package me.yokeyword.fragmentation.anim;

import android.animation.Animator;

public class DefaultHorizontalAnimator extends FragmentAnimator {

    @Override
    public Animator createAnimator(boolean enter, boolean pop) {
        if (!pop) {
            return enter ? slide(X_FRACTION, 1f, 0f) : slide(X_FRACTION, 0f, -0.3f);
        }
        return enter ? slide(X_FRACTION, -0.3f, 0f) : slide(X_FRACTION, 0f, 1f);
    }
}
