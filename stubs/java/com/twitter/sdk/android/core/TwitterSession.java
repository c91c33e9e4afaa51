// Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterSession): the signed-in user.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;
    private final String userName;

    /**
     * Holds no auth token here, unlike Twitter Kit's session.
     */
    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getId() {
        return userId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
