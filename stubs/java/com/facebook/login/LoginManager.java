// Stand-in for the Facebook Android SDK (not on this machine): no Facebook app, so no login and no share dialog.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean loginFailed;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** There is no Facebook app to log in with: the login fails. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        loginFailed = true;
    }

    /** Reports a failed login to the callback. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The Facebook SDK keeps this callback; here it is dropped, and it only errors, once,
        // after a login call.
        if (loginFailed) {
            loginFailed = false;
            callback.onError(new FacebookException("Facebook is not available"));
        }
    }
}
