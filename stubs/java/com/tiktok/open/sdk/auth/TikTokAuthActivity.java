// Stand-in for the TikTok OpenSDK (com.tiktok.open.sdk.auth): the authorize screen. The user names
// the local account to authorize ("Authorize") or leaves without one ("Cancel" or back); either way
// the answer goes to the request's redirect URI, as TikTok does. The open id is derived from the
// name, so the same name is the same user.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubs.signin.SignInForm;

public class TikTokAuthActivity extends Activity {

    static final String EXTRA_CLIENT_KEY = "tiktokAuth.clientKey";
    static final String EXTRA_SCOPE = "tiktokAuth.scope";
    static final String EXTRA_REDIRECT_URI = "tiktokAuth.redirectUri";

    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInForm.show(this, "Authorize " + getIntent().getStringExtra(EXTRA_CLIENT_KEY) + " with TikTok ("
                + getIntent().getStringExtra(EXTRA_SCOPE) + ")", "Display name", "TikTok User", "Authorize", displayName -> {
            String openId = SignInForm.id("tiktok", displayName).toString().replace("-", "");
            String code = Base64.encodeToString(
                    (openId + "\n" + displayName + "\n" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            answer(redirect().appendQueryParameter("code", code)
                    .appendQueryParameter("scopes", getIntent().getStringExtra(EXTRA_SCOPE)));
        }, this::answerCancelled);
    }

    @Override
    public void onBackPressed() {
        answerCancelled();
    }

    private void answerCancelled() {
        answer(redirect().appendQueryParameter("error", "access_denied")
                .appendQueryParameter("error_description", "The user cancelled the authorization")
                .appendQueryParameter("error_code", "-2"));
    }

    private Uri.Builder redirect() {
        return Uri.parse(getIntent().getStringExtra(EXTRA_REDIRECT_URI)).buildUpon();
    }

    private void answer(Uri.Builder uri) {
        if (answered) {
            return;
        }
        answered = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build())
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(getPackageName());
        // The redirect goes to the activity of this app that declares the redirect URI.
        ResolveInfo target = getPackageManager().resolveActivity(intent, 0);
        if (target != null) {
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        startActivity(intent);
        finish();
    }
}
