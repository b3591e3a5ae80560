// Stand-in for the Facebook SDK's exception: a failed login.
package com.facebook;

/** Tells a callback why a login failed. */
public class FacebookException extends RuntimeException {
    /** Made by the login stand-in in com.facebook.login; the project does not call it. */
    public FacebookException(String message) {
        super(message);
    }
}
