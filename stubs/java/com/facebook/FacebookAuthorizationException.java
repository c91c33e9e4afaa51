// Stand-in for the Facebook SDK (com.facebook.FacebookAuthorizationException): the login was not
// authorized.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
