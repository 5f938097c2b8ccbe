// Stand-in for Facebook's AccessToken (not the real SDK): holds the token string and user id of a stand-in login.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    final String token;
    final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The token of the last successful login in this process, or null before any. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Plumbing: set by the stand-in LoginManager when a login succeeds. */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
