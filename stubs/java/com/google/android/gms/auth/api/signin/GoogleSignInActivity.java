// Stand-in for Google Sign-In (play-services-auth): the account screen. The user names the local
// account to sign in with ("Sign in") or leaves without one ("Cancel" or back); the id is derived
// from the name, so the same name is the same account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInActivity extends Activity {

    static final String EXTRA_ID = "googleSignIn.id";
    static final String EXTRA_NAME = "googleSignIn.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setText("Google User");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        root.addView(title);
        root.addView(name);
        root.addView(signIn);
        root.addView(cancel);
        setContentView(root);

        signIn.setOnClickListener(v -> {
            String displayName = name.getText().toString().trim();
            UUID uuid = UUID.nameUUIDFromBytes(("google:" + displayName).getBytes(StandardCharsets.UTF_8));
            Intent data = new Intent()
                    .putExtra(EXTRA_ID, String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE))
                    .putExtra(EXTRA_NAME, displayName);
            setResult(RESULT_OK, data);
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
