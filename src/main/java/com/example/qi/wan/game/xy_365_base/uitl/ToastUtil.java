/*
 * Shows toasts through ToastMaker, skipping the call when the activity or context is null or the
 * message is empty. showCenterToast places the toast at the top centre with offsets of 0 and 10,
 * and showToastLimited throttles through a shared static timestamp.
 */
package com.example.qi.wan.game.xy_365_base.uitl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import toast.ToastMaker;

public class ToastUtil {
    public static long lastToastTime = 0;

    public static void showToast(Activity activity, String msg) {
        if (activity != null && !TextUtils.isEmpty(msg)) {
            ToastMaker.make(activity, msg).show();
        }
    }

    public static void showCenterToast(Activity activity, String msg) {
        if (activity != null && !TextUtils.isEmpty(msg)) {
            ToastMaker.makeWithGravity(activity, msg, Toast.LENGTH_SHORT, true, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10)
                    .show();
        }
    }

    public static void showToastLimited(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            long now = System.currentTimeMillis();
            // A limited toast appears only if more than 2000 ms have passed since the last shown
            // one; for calls at t, t+1500 and t+2100, the first and third show, because the
            // timestamp updates only on a shown toast.
            if (now - lastToastTime > 2000) {
                ToastMaker.make(context, msg).show();
                lastToastTime = now;
            }
        }

    }
}
