// Stand-in for the Facebook Android SDK (not on this machine): no Facebook app, so no login and no share dialog.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        /** No Facebook activity ever returns a result, so none is handled. */
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
