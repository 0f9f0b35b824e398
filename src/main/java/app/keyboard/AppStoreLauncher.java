/*
 * Opens the store listing for a package in a new task. It tries the market scheme first and, when
 * no app handles that, sends the same intent with the web listing.
 */
package app.keyboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the Play Store, or in the browser when no store app is there.
 */
public final class AppStoreLauncher {

    private AppStoreLauncher() {
    }

    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The flags carry over; if nothing handles the web listing either, the exception
            // reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
