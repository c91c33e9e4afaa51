// Stand-in for the Facebook SDK (com.facebook.login): the login screen. The user names the local
// account to continue with ("Continue") or leaves without one ("Cancel" or back); the id is
// derived from the name, so the same name is the same user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import stubs.signin.SignInForm;

public class FacebookLoginActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "facebookLogin.permissions";
    static final String EXTRA_ID = "facebookLogin.id";
    static final String EXTRA_NAME = "facebookLogin.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInForm.show(this, "Log in with Facebook (" + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS) + ")",
                "Name", "Facebook User", "Continue", userName -> {
            UUID uuid = SignInForm.id("facebook", userName);
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE))
                    .putExtra(EXTRA_NAME, userName));
            finish();
        }, () -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
