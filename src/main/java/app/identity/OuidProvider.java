/*
 * Wraps an OUID store behind an initialization gate held in SdkState. init must run first: it
 * fetches from the store, records whether that fetch succeeded as the supported flag, and marks
 * the SDK initialized even when the fetch fails. getOuid and isSupported throw a RuntimeException
 * until then.
 */
package app.identity;

import android.content.Context;

import sdkcore.OuidHolder;
import sdkcore.SdkState;

public class OuidProvider {

    /**
     * 获取OUID
     *
     * @return OUID
     */
    public static String getOuid(Context context) {
        if (!SdkState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return OuidHolder.OuidStore.instance.read(
                context.getApplicationContext(), "OUID");
    }

    public static void init(Context context) {
        boolean fetched = OuidHolder.OuidStore.instance
                .fetch(context.getApplicationContext());
        SdkState.supported = fetched;
        SdkState.initialized = true;
    }

    /**
     * Returns the fetch result from init. Before init it throws.
     */
    public static boolean isSupported() {
        if (!SdkState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return SdkState.supported;
    }
}
