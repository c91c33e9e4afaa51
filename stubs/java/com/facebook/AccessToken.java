// Stand-in for the Facebook SDK (com.facebook.AccessToken): the token of the signed-in user.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    private final String userName;

    /**
     * Unlike the SDK, this token holds a name, not a token string.
     */
    public AccessToken(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    String getUserName() {
        return userName;
    }
}
