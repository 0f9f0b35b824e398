package render;

/**
 * Renderer switches: hardware codecs, the offscreen pass, and the screen resolution.
 */
public class RenderConfig {
    public static boolean isUseHwDecoder = false;
    public static boolean isUseHwEncoder = false;
    /** The hardware decoder setting an export goes back to. */
    public static boolean defaultUseHwDecoder = false;
    /** The hardware encoder setting an export goes back to. */
    public static boolean defaultUseHwEncoder = false;
    /** Set once an export fell back to the software encoder. */
    public static boolean isValidEncode = false;
    public static boolean offscreenEnabled = false;
    public static int screenWidth;
    public static int screenHeight;

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void updateResolution(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
