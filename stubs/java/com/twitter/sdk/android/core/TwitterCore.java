// Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterCore): owns the session manager.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final SessionManager sessionManager = new SessionManager();

    private TwitterCore() {
    }

    /**
     * Makes the instance on first call even before Twitter.initialize, where Twitter Kit throws
     * IllegalStateException.
     */
    public static TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
