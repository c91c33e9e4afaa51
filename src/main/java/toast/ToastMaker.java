package toast;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Makes the SDK's toasts. A toast made with {@link #makeWithGravity} can replace the one this
 * class showed before, so repeated messages do not queue up.
 */
public final class ToastMaker {

    private static Toast lastToast;

    private ToastMaker() {
    }

    /** A short toast at the system's default place. */
    public static Toast make(Context context, String msg) {
        return Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    /**
     * A toast at the given gravity and offsets (px).
     *
     * @param replaceLast cancel the toast this method made before
     */
    public static Toast makeWithGravity(Activity activity, String msg, int duration, boolean replaceLast,
                                        int gravity, int xOffset, int yOffset) {
        if (replaceLast && lastToast != null) {
            lastToast.cancel();
        }
        Toast toast = Toast.makeText(activity.getApplicationContext(), msg, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        lastToast = toast;
        return toast;
    }
}
