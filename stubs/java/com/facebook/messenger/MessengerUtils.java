// Stand-in for the Facebook Messenger SDK's share call: with no Messenger app here, it offers the app's store page.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MessengerUtils {
    public static final String PACKAGE_NAME = "com.facebook.orca";

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        // Always opens the store page and ignores the params; the Messenger SDK does so only when
        // Messenger is not installed.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
    }
}
