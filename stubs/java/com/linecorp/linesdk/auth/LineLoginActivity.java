// Stand-in for the LINE SDK (com.linecorp.linesdk.auth): the login screen. The user names the
// local account to log in with ("Log in") or leaves without one ("Cancel" or back); the user id is
// derived from the name, so the same name is the same user.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LineLoginActivity extends Activity {

    static final String EXTRA_CHANNEL_ID = "lineLogin.channelId";
    static final String EXTRA_SCOPES = "lineLogin.scopes";
    static final String EXTRA_USER_ID = "lineLogin.userId";
    static final String EXTRA_DISPLAY_NAME = "lineLogin.displayName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Log in with LINE (channel " + getIntent().getStringExtra(EXTRA_CHANNEL_ID)
                + ", " + getIntent().getStringArrayListExtra(EXTRA_SCOPES) + ")");
        final EditText name = new EditText(this);
        name.setHint("Display name");
        name.setText("LINE User");
        Button login = new Button(this);
        login.setText("Log in");
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        root.addView(title);
        root.addView(name);
        root.addView(login);
        root.addView(cancel);
        setContentView(root);

        login.setOnClickListener(v -> {
            String displayName = name.getText().toString().trim();
            UUID uuid = UUID.nameUUIDFromBytes(("line:" + displayName).getBytes(StandardCharsets.UTF_8));
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, "U" + uuid.toString().replace("-", ""))
                    .putExtra(EXTRA_DISPLAY_NAME, displayName));
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
