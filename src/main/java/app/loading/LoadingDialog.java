/*
 * Keeps every open loading dialog in a static list and does all showing, dismissing and list
 * changes on the main thread through runOnMain. A dialog leaves the list when it is dismissed, and
 * dismissAll empties it. Only the back key cancels, which runs onCancel; dismissAll closes dialogs
 * without calling it.
 */
package app.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The modal loading dialog shown over an Activity while a request runs. Cancelling it (back key)
 * runs the given callback, which cancels the request; dismissAll closes every open one.
 */
public final class LoadingDialog {

    private static final List<Dialog> showing = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoadingDialog() {
    }

    public static void show(Context context, Runnable onCancel) {
        runOnMain(() -> {
            // A non-Activity context, or a finishing or destroyed Activity, shows nothing, since
            // it cannot host the dialog window.
            if (!(context instanceof Activity)) return;
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) return;
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(activity));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(d -> {
                if (onCancel != null) onCancel.run();
            });
            dialog.setOnDismissListener(d -> showing.remove(dialog));
            showing.add(dialog);
            dialog.show();
        });
    }

    public static void dismissAll() {
        runOnMain(() -> {
            // Iterates a copy because each dismissal triggers the listener that removes the dialog
            // from showing.
            for (Dialog dialog : new ArrayList<>(showing)) {
                if (dialog.isShowing()) dialog.dismiss();
            }
            showing.clear();
        });
    }

    private static void runOnMain(Runnable action) {
        // Off the main thread the action is posted, so show returns before the dialog appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
