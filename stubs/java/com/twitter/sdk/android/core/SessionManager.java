// Stand-in for Twitter Kit (com.twitter.sdk.android.core.SessionManager): holds the active session.
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession activeSession;

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
