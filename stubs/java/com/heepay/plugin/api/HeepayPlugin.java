// Stand-in for the Heepay payment plugin (com.heepay.plugin.api.HeepayPlugin), which is not served:
// billing cannot be reached from here, so every payment answers "unpaid" to the calling activity.
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class HeepayPlugin {

    public static final int REQUEST_CODE = 0x4850;

    /**
     * data is "tokenId,agentId,billNo,payType". The result comes back to the activity's
     * onActivityResult: RESULT_CANCELED with respCode "-1" (not paid).
     */
    public static void pay(final Activity activity, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent();
                result.putExtra("respCode", "-1");
                result.putExtra("respMsg", "not paid");
                result.putExtra("data", data);
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
