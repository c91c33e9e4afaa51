// Stand-in for the LINE SDK (com.linecorp.linesdk.auth.LineLoginApi): LINE cannot be reached here;
// the login intent opens the stand-in login screen (LineLoginActivity), which signs in a local
// user, and its result is read back as the user's id and display name.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(context, LineLoginActivity.class)
                .putExtra(LineLoginActivity.EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(LineLoginActivity.EXTRA_SCOPES, scopes);
    }

    /**
     * A screen left without a user (cancel or back) reads as CANCEL; no intent at all is an error.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        String userId = intent.getStringExtra(LineLoginActivity.EXTRA_USER_ID);
        if (userId == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(userId, intent.getStringExtra(LineLoginActivity.EXTRA_DISPLAY_NAME)));
    }
}
