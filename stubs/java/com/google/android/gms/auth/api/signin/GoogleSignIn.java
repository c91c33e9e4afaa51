// Stand-in for Google Sign-In (play-services-auth): the Google service cannot be reached here, so
// the sign-in screen (GoogleSignInActivity) signs in a local account named by the user and
// returns its id and name.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** Status code of a sign-in the user left without choosing an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /**
     * Reads the sign-in screen's result; an intent without an account fails as cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ID);
        if (id == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return Task.forResult(new GoogleSignInAccount(id, data.getStringExtra(GoogleSignInActivity.EXTRA_NAME)));
    }
}
