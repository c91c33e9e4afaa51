// Stand-in for the AppsFlyer attribution SDK (see AppsFlyerLib): the event value names the SDK uses.
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String LEVEL = "af_level";
    public static final String ORDER_ID = "af_order_id";
    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String DESCRIPTION = "af_description";
    public static final String CONTENT_ID = "af_content_id";

    private AFInAppEventParameterName() {
    }
}
