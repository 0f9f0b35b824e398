/*
 * Non-instantiable holder of one static helper that reads the application label through the
 * package manager and returns it as a String.
 */
package y2;

import android.content.Context;

/**
 * Name helpers for the notice dialog.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /** The app's label as the launcher shows it. */
    public static String getDisplayName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
