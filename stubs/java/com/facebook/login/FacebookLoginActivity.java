// Stand-in for the Facebook SDK (com.facebook.login): the login screen. The user names the local
// account to continue with ("Continue") or leaves without one ("Cancel" or back); the id is
// derived from the name, so the same name is the same user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookLoginActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "facebookLogin.permissions";
    static final String EXTRA_ID = "facebookLogin.id";
    static final String EXTRA_NAME = "facebookLogin.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook (" + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS) + ")");
        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setText("Facebook User");
        Button login = new Button(this);
        login.setText("Continue");
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        root.addView(title);
        root.addView(name);
        root.addView(login);
        root.addView(cancel);
        setContentView(root);

        login.setOnClickListener(v -> {
            String userName = name.getText().toString().trim();
            UUID uuid = UUID.nameUUIDFromBytes(("facebook:" + userName).getBytes(StandardCharsets.UTF_8));
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE))
                    .putExtra(EXTRA_NAME, userName));
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
