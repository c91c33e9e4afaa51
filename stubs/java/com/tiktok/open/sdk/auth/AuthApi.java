// Stand-in for the TikTok OpenSDK (com.tiktok.open.sdk.auth.AuthApi): TikTok cannot be reached
// here; authorize opens the stand-in authorize screen (TikTokAuthActivity), which signs in a local
// user and answers, like TikTok, by opening the request's redirect URI with "code" and "scopes"
// (or "error", "error_description" and "error_code") as query parameters. The code is
// base64url(open_id + "\n" + display_name + "\n" + nonce), which the open API stand-in reads.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AuthApi {

    public enum AuthMethod {
        TikTokApp,
        ChromeTab
    }

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(AuthRequest request, AuthMethod authMethod) {
        Intent intent = new Intent(activity, TikTokAuthActivity.class)
                .putExtra(TikTokAuthActivity.EXTRA_CLIENT_KEY, request.getClientKey())
                .putExtra(TikTokAuthActivity.EXTRA_SCOPE, request.getScope())
                .putExtra(TikTokAuthActivity.EXTRA_REDIRECT_URI, request.getRedirectUri());
        activity.startActivity(intent);
        return true;
    }

    /**
     * Reads the redirect; null when the intent is not the answer to redirectUrl.
     */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !data.toString().startsWith(redirectUrl)) {
            return null;
        }
        String code = data.getQueryParameter("code");
        String scopes = data.getQueryParameter("scopes");
        String error = data.getQueryParameter("error");
        int errorCode = 0;
        if (error != null) {
            try {
                errorCode = Integer.parseInt(data.getQueryParameter("error_code"));
            } catch (NumberFormatException e) {
                errorCode = -1;
            }
        }
        String description = data.getQueryParameter("error_description");
        return new AuthResponse(code == null ? "" : code, scopes == null ? "" : scopes, errorCode,
                description, error, description);
    }
}
