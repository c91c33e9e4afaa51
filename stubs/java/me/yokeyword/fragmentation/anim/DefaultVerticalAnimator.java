// Stand-in for Fragmentation (me.yokeyword.fragmentation.anim.DefaultVerticalAnimator), which is
// not served: a new fragment rises from the bottom over the one below, which stays in place; back
// lowers it out again.
package me.yokeyword.fragmentation.anim;

import android.animation.Animator;

public class DefaultVerticalAnimator extends FragmentAnimator {

    @Override
    public Animator createAnimator(boolean enter, boolean pop) {
        if (!pop) {
            return enter ? slide(Y_FRACTION, 1f, 0f) : hold();
        }
        return enter ? hold() : slide(Y_FRACTION, 0f, 1f);
    }
}
