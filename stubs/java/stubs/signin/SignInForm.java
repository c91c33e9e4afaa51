// Part of the sign-in stand-ins (Google, Facebook, Twitter, LINE, TikTok): the one small screen each
// of them shows. The user names the local account to go on with, or cancels; the same name always
// gives the same id, so the same name is the same user.
package stubs.signin;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

public final class SignInForm {

    private SignInForm() {
    }

    /** Shows a title, the name field and the [confirm] and "Cancel" buttons as the activity's screen. */
    public static void show(Activity activity, String title, String hint, String name, String confirm,
                            Consumer<String> onConfirm, Runnable onCancel) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        EditText nameField = new EditText(activity);
        nameField.setHint(hint);
        nameField.setText(name);
        Button confirmButton = new Button(activity);
        confirmButton.setText(confirm);
        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        root.addView(titleView);
        root.addView(nameField);
        root.addView(confirmButton);
        root.addView(cancel);
        activity.setContentView(root);
        confirmButton.setOnClickListener(v -> onConfirm.accept(nameField.getText().toString().trim()));
        cancel.setOnClickListener(v -> onCancel.run());
    }

    /** The provider's id for the account of this name. */
    public static UUID id(String provider, String name) {
        return UUID.nameUUIDFromBytes((provider + ":" + name).getBytes(StandardCharsets.UTF_8));
    }
}
