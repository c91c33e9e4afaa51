// Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity): the authorize screen. The user
// names the local account to authorize ("Authorize app") or leaves without one ("Cancel" or back);
// the user id is derived from the name, so the same name is the same user.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TwitterLoginActivity extends Activity {

    static final String EXTRA_USER_ID = "twitterLogin.userId";
    static final String EXTRA_USER_NAME = "twitterLogin.userName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Authorize app to use your Twitter account");
        final EditText name = new EditText(this);
        name.setHint("User name");
        name.setText("twitter_user");
        Button authorize = new Button(this);
        authorize.setText("Authorize app");
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        root.addView(title);
        root.addView(name);
        root.addView(authorize);
        root.addView(cancel);
        setContentView(root);

        authorize.setOnClickListener(v -> {
            String userName = name.getText().toString().trim();
            UUID uuid = UUID.nameUUIDFromBytes(("twitter:" + userName).getBytes(StandardCharsets.UTF_8));
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, uuid.getMostSignificantBits() & Long.MAX_VALUE)
                    .putExtra(EXTRA_USER_NAME, userName));
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
