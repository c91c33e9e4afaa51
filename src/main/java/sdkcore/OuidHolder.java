package sdkcore;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holder of the OUID store used by app.identity.OuidProvider.
 */
public final class OuidHolder {

    private OuidHolder() {
    }

    /**
     * Open ids of the device's id service. The service ships with the system on the devices that
     * offer it; the SDK binds no such service, so every id reads as null.
     */
    public static final class OuidStore {
        public static final OuidStore instance = new OuidStore();

        private static final String SERVICE_PACKAGE = "com.heytap.openid";

        private OuidStore() {
        }

        /** Whether the id service is present on this device. */
        public boolean fetch(Context context) {
            try {
                context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public String read(Context context, String key) {
            return null;
        }
    }
}
