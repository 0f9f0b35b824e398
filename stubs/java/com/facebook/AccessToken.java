// Stand-in for the Facebook Android SDK (not on this machine): no Facebook app, so no login and no share dialog.
package com.facebook;

public class AccessToken {
    private final long expires;

    public AccessToken(long expires) {
        this.expires = expires;
    }

    /** No one logs in without Facebook, so there is never a current token. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
