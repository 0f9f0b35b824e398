/*
 * Checks whether the given permission is granted to the context, logging the permission name and
 * result under TAG before returning it.
 */
package app.common;

import android.content.Context;

import androidx.core.content.ContextCompat;

public abstract class PermissionUtil {
    public static String TAG = "PermissionUtil";

    public static boolean hasPermission(Context context, String str) {
        boolean z10 = ContextCompat.checkSelfPermission(context, str) == 0;
        Logger.info(TAG, "permission:" + str + " grant:" + z10);
        return z10;
    }
}
