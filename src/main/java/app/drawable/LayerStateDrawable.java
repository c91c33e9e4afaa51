/*
 * Holds one base and five optional layers, each attached with this drawable as its callback and
 * kept at its bounds, and shows at most one of them, current. pickCurrent runs again whenever the
 * state or any slot changes, and invalidates only when the chosen drawable differs. Alpha and
 * colour filter go to the drawables present at the time of the call. Child invalidations pass up
 * only from the one being shown.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background that changes with the view's state: the base drawable normally, and a layer in
 * its place while the view is pressed (layer 1), selected (layer 2), checked (layer 3), focused
 * (layer 4) or disabled (layer 5). The first of those that applies wins; a missing layer leaves
 * the base.
 */
public class LayerStateDrawable extends Drawable implements Drawable.Callback {

    /**
     * States for layers 1 to 4, in priority order; layer 5 has no entry because it is picked when
     * state_enabled is absent.
     */
    private static final int[] LAYER_STATES = {
            android.R.attr.state_pressed,
            android.R.attr.state_selected,
            android.R.attr.state_checked,
            android.R.attr.state_focused,
    };

    private Drawable base;
    private final Drawable[] layers = new Drawable[5];
    /**
     * The drawable that draw and getOpacity use; null while no base or matching layer is set.
     */
    private Drawable current;

    public Drawable getBase() {
        return base;
    }

    public void setBase(Drawable base) {
        this.base = attach(this.base, base);
        pickCurrent();
    }

    public Drawable getLayer1() {
        return layers[0];
    }

    public void setLayer1(Drawable layer) {
        setLayer(0, layer);
    }

    public Drawable getLayer2() {
        return layers[1];
    }

    public void setLayer2(Drawable layer) {
        setLayer(1, layer);
    }

    public Drawable getLayer3() {
        return layers[2];
    }

    public void setLayer3(Drawable layer) {
        setLayer(2, layer);
    }

    public Drawable getLayer4() {
        return layers[3];
    }

    public void setLayer4(Drawable layer) {
        setLayer(3, layer);
    }

    public Drawable getLayer5() {
        return layers[4];
    }

    public void setLayer5(Drawable layer) {
        setLayer(4, layer);
    }

    private void setLayer(int index, Drawable layer) {
        layers[index] = attach(layers[index], layer);
        pickCurrent();
    }

    /**
     * Detaching the replaced drawable stops its invalidations reaching this one, and the new one
     * takes the current bounds so it is sized before the next onBoundsChange; setting the same
     * drawable again keeps its callback.
     */
    private Drawable attach(Drawable old, Drawable drawable) {
        if (old != null && old != drawable) {
            old.setCallback(null);
        }
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setBounds(getBounds());
        }
        return drawable;
    }

    private boolean pickCurrent() {
        int[] state = getState();
        Drawable picked = null;
        // Scans pressed, selected, checked, focused in that order and stops at the first set slot
        // whose state is present; pressed and focused with layers 1 and 4 set picks layer 1, and
        // with only layer 4 set picks layer 4.
        for (int i = 0; i < LAYER_STATES.length && picked == null; i++) {
            if (layers[i] != null && has(state, LAYER_STATES[i])) {
                picked = layers[i];
            }
        }
        // Disabled is checked last, so a state without state_enabled, such as an empty array,
        // picks layer 5 when it is set.
        if (picked == null && layers[4] != null && !has(state, android.R.attr.state_enabled)) {
            picked = layers[4];
        }
        if (picked == null) {
            picked = base;
        }
        // The return value tells onStateChange whether a redraw is needed.
        boolean changed = picked != current;
        current = picked;
        if (changed) {
            invalidateSelf();
        }
        return changed;
    }

    private static boolean has(int[] state, int attr) {
        for (int s : state) {
            if (s == attr) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return pickCurrent();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (base != null) {
            base.setBounds(bounds);
        }
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setBounds(bounds);
            }
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Padding always comes from the base, whichever drawable is showing.
        return base != null ? base.getPadding(padding) : super.getPadding(padding);
    }

    @Override
    public void draw(Canvas canvas) {
        if (current != null) {
            current.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (base != null) {
            base.setAlpha(alpha);
        }
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (base != null) {
            base.setColorFilter(colorFilter);
        }
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public int getOpacity() {
        return current != null ? current.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Invalidations from hidden drawables are dropped, since they are not on screen.
        if (who == current) {
            invalidateSelf();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Scheduling is forwarded so animated children run through this drawable's own callback.
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
