// Stand-in for the Facebook Android SDK (not on this machine): no Facebook app, so no login and no share dialog.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
