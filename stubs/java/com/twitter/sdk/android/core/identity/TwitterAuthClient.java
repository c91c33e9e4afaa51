// Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity.TwitterAuthClient): authorize
// opens the stand-in authorize screen (TwitterLoginActivity) for a result; the activity hands that
// result to onActivityResult, which makes the session and reports success or failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Twitter Kit refuses a second authorize while one is in progress; this stub replaces the
        // pending callback, so only the newest callback hears the result.
        pending = callback;
        activity.startActivityForResult(new Intent(activity, TwitterLoginActivity.class), REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(TwitterLoginActivity.EXTRA_USER_ID)) {
            TwitterSession session = new TwitterSession(
                    data.getLongExtra(TwitterLoginActivity.EXTRA_USER_ID, 0L),
                    data.getStringExtra(TwitterLoginActivity.EXTRA_USER_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
