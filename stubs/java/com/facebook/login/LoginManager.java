// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): login opens the stand-in login
// screen (FacebookLoginActivity) for a result; the caller hands that result to its CallbackManager,
// which reports it to the registered FacebookCallback (success, cancel or error).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(FacebookLoginActivity.EXTRA_ID);
            if (resultCode == Activity.RESULT_OK && userId != null) {
                AccessToken token = new AccessToken(userId, data.getStringExtra(FacebookLoginActivity.EXTRA_NAME));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookAuthorizationException(
                        "{\"errorCode\":" + resultCode + ",\"errorMessage\":\"Login returned no user\"}"));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginActivity.class)
                .putStringArrayListExtra(FacebookLoginActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The SDK also clears the current profile; this only drops the token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
