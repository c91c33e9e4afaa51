// Stand-in for Fragmentation (me.yokeyword.fragmentation.anim.FragmentAnimator), which is not
// served: the four animations of a fragment transaction (enter, exit, pop enter, pop exit). The
// library keeps anim resource ids; this one builds property animators in code, so it needs no
// resources. The target view is set by the fragment manager. This base plays no animation.
package me.yokeyword.fragmentation.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

public class FragmentAnimator {

    protected static final long DURATION = 300;

    /** Moves a view by a fraction of its own width. */
    protected static final Property<View, Float> X_FRACTION = new Property<View, Float>(Float.class, "xFraction") {
        @Override
        public Float get(View view) {
            return view.getWidth() == 0 ? 0f : view.getTranslationX() / view.getWidth();
        }

        @Override
        public void set(View view, Float value) {
            view.setTranslationX(value * view.getWidth());
        }
    };

    /** Moves a view by a fraction of its own height. */
    protected static final Property<View, Float> Y_FRACTION = new Property<View, Float>(Float.class, "yFraction") {
        @Override
        public Float get(View view) {
            return view.getHeight() == 0 ? 0f : view.getTranslationY() / view.getHeight();
        }

        @Override
        public void set(View view, Float value) {
            view.setTranslationY(value * view.getHeight());
        }
    };

    /**
     * @param enter true for the fragment that comes into view, false for the one that leaves
     * @param pop   true when the transaction is being reversed (back)
     */
    public Animator createAnimator(boolean enter, boolean pop) {
        return new AnimatorSet();
    }

    /** Slides the view; a view that ends off its place is put back once it is hidden or removed. */
    protected static Animator slide(final Property<View, Float> property, float from, float to) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(null, property, from, to);
        animator.setDuration(DURATION);
        if (to != 0f) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Object target = animator.getTarget();
                    if (target instanceof View) {
                        property.set((View) target, 0f);
                    }
                }
            });
        }
        return animator;
    }

    /** Keeps the view as it is for the length of the other fragment's animation. */
    protected static Animator hold() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 1f);
        animator.setDuration(DURATION);
        return animator;
    }
}
