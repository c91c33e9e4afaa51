// Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity): the authorize screen. The user
// names the local account to authorize ("Authorize app") or leaves without one ("Cancel" or back);
// the user id is derived from the name, so the same name is the same user.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import stubs.signin.SignInForm;

public class TwitterLoginActivity extends Activity {

    static final String EXTRA_USER_ID = "twitterLogin.userId";
    static final String EXTRA_USER_NAME = "twitterLogin.userName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInForm.show(this, "Authorize app to use your Twitter account", "User name", "twitter_user",
                "Authorize app", userName -> {
            UUID uuid = SignInForm.id("twitter", userName);
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, uuid.getMostSignificantBits() & Long.MAX_VALUE)
                    .putExtra(EXTRA_USER_NAME, userName));
            finish();
        }, () -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
