// Stand-in for Google Sign-In (play-services-auth): the account screen. The user names the local
// account to sign in with ("Sign in") or leaves without one ("Cancel" or back); the id is derived
// from the name, so the same name is the same account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import stubs.signin.SignInForm;

public class GoogleSignInActivity extends Activity {

    static final String EXTRA_ID = "googleSignIn.id";
    static final String EXTRA_NAME = "googleSignIn.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInForm.show(this, "Sign in with Google", "Name", "Google User", "Sign in", displayName -> {
            UUID uuid = SignInForm.id("google", displayName);
            Intent data = new Intent()
                    .putExtra(EXTRA_ID, String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE))
                    .putExtra(EXTRA_NAME, displayName);
            setResult(RESULT_OK, data);
            finish();
        }, () -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
