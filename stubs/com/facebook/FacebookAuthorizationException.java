// Stand-in for the Facebook SDK 3: the sign-in was refused.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
