// Stand-in for the LINE SDK (com.linecorp.linesdk.LineProfile): the signed-in user.
package com.linecorp.linesdk;

public class LineProfile {

    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
