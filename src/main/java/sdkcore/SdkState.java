package sdkcore;

/**
 * Init state of the OUID provider (app.identity.OuidProvider).
 */
public final class SdkState {
    public static volatile boolean initialized;
    public static volatile boolean supported;

    private SdkState() {
    }
}
