// Stand-in for the Facebook SDK (com.facebook): Facebook cannot be reached here; the stand-in
// login screen (com.facebook.login.FacebookLoginActivity) signs in a local user and the Graph "me"
// request answers with that user's id and name.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * The stand-in has no configuration to load, so there is nothing to initialize.
     */
    public static void sdkInitialize(Context context) {
    }
}
