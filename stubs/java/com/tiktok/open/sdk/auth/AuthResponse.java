// Stand-in for the TikTok OpenSDK (com.tiktok.open.sdk.auth.AuthResponse): the answer carried by
// the redirect: an authorization code and the granted scopes, or an error.
package com.tiktok.open.sdk.auth;

public class AuthResponse {

    private final String authCode;
    private final String grantedPermissions;
    private final int errorCode;
    private final String errorMsg;
    private final String authError;
    private final String authErrorDescription;

    AuthResponse(String authCode, String grantedPermissions, int errorCode, String errorMsg,
                 String authError, String authErrorDescription) {
        this.authCode = authCode;
        this.grantedPermissions = grantedPermissions;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.authError = authError;
        this.authErrorDescription = authErrorDescription;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getGrantedPermissions() {
        return grantedPermissions;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getAuthError() {
        return authError;
    }

    public String getAuthErrorDescription() {
        return authErrorDescription;
    }
}
