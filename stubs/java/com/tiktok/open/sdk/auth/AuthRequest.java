// Stand-in for the TikTok OpenSDK (com.tiktok.open.sdk.auth.AuthRequest): what an authorization
// asks for and where TikTok sends the answer (the
// stand-in sends no code challenge, so the verifier is not kept).
package com.tiktok.open.sdk.auth;

public class AuthRequest {

    private final String clientKey;
    private final String scope;
    private final String redirectUri;

    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier) {
        this.clientKey = clientKey;
        this.scope = scope;
        this.redirectUri = redirectUri;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getScope() {
        return scope;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
