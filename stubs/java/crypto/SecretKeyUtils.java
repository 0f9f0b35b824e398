// Stand-in for the stats SDK's key holder (not in the tree): the DESede key is a setting.
package crypto;

public class SecretKeyUtils {
    /** The key shared with the statistics server, system property "stats.des.key" (none by default). */
    public static String getDesKey() {
        return System.getProperty("stats.des.key", "");
    }
}
