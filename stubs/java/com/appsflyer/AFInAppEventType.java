// Stand-in for the AppsFlyer attribution SDK (see AppsFlyerLib): the event names the SDK logs.
package com.appsflyer;

public final class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
