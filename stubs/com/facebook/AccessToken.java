// Stand-in for the Facebook SDK's access token: the token a sign-in issued, and the current one.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A token issued to a user for a set of permissions. */
public final class AccessToken {
    private static AccessToken current;

    /**
     * Unlike the SDK's token, this one has no expiry date and never expires.
     */
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    /** Made by the login stand-in in com.facebook.login; the project does not call it. */
    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
    }

    /** The current token, or null when logged out. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by the login stand-in on login (a token) and logout (null); the project does not call it. */
    public static synchronized void setCurrent(AccessToken token) {
        current = token;
    }

    /** The permissions granted. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** The user id. */
    public String getUserId() {
        return userId;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }
}
