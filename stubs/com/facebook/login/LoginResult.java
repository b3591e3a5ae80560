// Stand-in for the Facebook SDK's login result: a login that succeeded.
package com.facebook.login;

/** A successful login; the project reads nothing from it. */
public final class LoginResult {
    /**
     * Unlike the SDK's, this result carries no token or permissions.
     */
    LoginResult() {}
}
