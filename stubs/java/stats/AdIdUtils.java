// Stand-in for the stats SDK's advertising-id helper (Google Play services ads identifier, not served).
package stats;

import android.content.Context;

public class AdIdUtils {
    /** No advertising-id provider runs here: there is no id. */
    public static String getAdId(Context context) {
        return null;
    }
}
