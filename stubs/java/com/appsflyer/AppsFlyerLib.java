// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): the served AAR does not initialise here
// (it needs Google's install-referrer library), and the attribution service can't be reached. It keeps
// the key, reports to the conversion listener that no attribution data can be had, and records the
// in-app events it is given (and logs them) instead of sending them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every event logged since start, oldest first: the event name and its values. */
    public final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        if (listener != null) listener.onConversionDataFail("attribution service not reachable (stand-in)");
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Map<String, Object> copy = values == null ? new HashMap<>() : new HashMap<>(values);
        loggedEvents.add(new java.util.AbstractMap.SimpleEntry<>(eventName, copy));
        if (debugLog) Log.d("AppsFlyer", "event " + eventName + " " + copy + " (key " + devKey + ")");
    }
}
