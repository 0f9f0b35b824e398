/*
 * Builds one constant string when the class loads, naming the device maker, model and Android
 * release inside parentheses with a leading space.
 */
package config;

import android.os.Build;

/** Device facts added to error messages. */
public final class ErrorInfo {
    public static final String suffix = " (" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ")";

    private ErrorInfo() {
    }
}
