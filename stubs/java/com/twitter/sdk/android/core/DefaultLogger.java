// Stand-in for Twitter Kit (com.twitter.sdk.android.core.DefaultLogger): logs at or above a level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    void log(int priority, String message) {
        if (priority >= logLevel) {
            Log.println(priority, "Twitter", message);
        }
    }
}
