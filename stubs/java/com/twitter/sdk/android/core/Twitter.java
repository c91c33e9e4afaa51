// Stand-in for Twitter Kit (com.twitter.sdk.android.core): Twitter cannot be reached here; the
// stand-in authorize screen (identity.TwitterLoginActivity) signs in a local user and returns its
// id and user name as the session.
package com.twitter.sdk.android.core;

import android.util.Log;

public final class Twitter {

    private static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        log("Twitter initialized with consumer key " + twitterConfig.authConfig.getConsumerKey());
    }

    static void log(String message) {
        if (config != null && config.debug && config.logger != null) {
            config.logger.log(Log.DEBUG, message);
        }
    }
}
