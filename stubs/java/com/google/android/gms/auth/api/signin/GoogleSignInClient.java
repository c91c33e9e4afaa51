// Stand-in for Google Sign-In (play-services-auth): hands out the sign-in screen's intent and signs
// out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * Opens the stand-in account screen; its result goes to GoogleSignIn.getSignedInAccountFromIntent.
     */
    public Intent getSignInIntent() {
        return new Intent(context, GoogleSignInActivity.class);
    }

    /**
     * The stand-in keeps no session, so signing out completes at once.
     */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
