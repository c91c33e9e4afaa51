// Stand-in for the LINE SDK (com.linecorp.linesdk.auth): the login screen. The user names the
// local account to log in with ("Log in") or leaves without one ("Cancel" or back); the user id is
// derived from the name, so the same name is the same user.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import stubs.signin.SignInForm;

public class LineLoginActivity extends Activity {

    static final String EXTRA_CHANNEL_ID = "lineLogin.channelId";
    static final String EXTRA_SCOPES = "lineLogin.scopes";
    static final String EXTRA_USER_ID = "lineLogin.userId";
    static final String EXTRA_DISPLAY_NAME = "lineLogin.displayName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInForm.show(this, "Log in with LINE (channel " + getIntent().getStringExtra(EXTRA_CHANNEL_ID)
                + ", " + getIntent().getStringArrayListExtra(EXTRA_SCOPES) + ")",
                "Display name", "LINE User", "Log in", displayName -> {
            UUID uuid = SignInForm.id("line", displayName);
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, "U" + uuid.toString().replace("-", ""))
                    .putExtra(EXTRA_DISPLAY_NAME, displayName));
            finish();
        }, () -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
