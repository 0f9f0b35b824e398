/*
 * Holds process-wide switches and limits as plain static fields that any code may read or set,
 * with enabled and qualityLevel kept private behind accessors. The helpers compute only from their
 * arguments or these fields: fixed size limits and frame intervals, and the debuggable flag from
 * the application info.
 */
package render;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The editor's device limits and switches, tuned once from the GPU and the device at start.
 */
public class EditorConfig {
    /** Longest side, in pixels, a video may have to be imported. */
    public static int maxTextureSize = 4096;
    /** maxTextureSize times this is the largest frame, in pixels, played as it is. */
    public static int bitrateKbps = 2304;
    /** Shortest side above which a video can't be encoded again. */
    public static int maxEncodeHeight = 1088;
    /** Above 0: videos over 1080p may be imported. */
    public static int fpsLevel = 1;
    /** Above 0: videos over 720p may be imported. */
    public static int audioChannels = 1;
    /** Largest output frame. */
    public static int defaultWidth = 1920;
    public static int defaultHeight = 1920;
    public static int minOutputVideoWidthOrHeight = 320;
    public static int squareMinOutputVideoSize = 320;
    /** Background colour (ARGB) of the theme being applied. */
    public static int defaultTrackIndex = 0xff000000;
    /** Preview frames are drawn at view size divided by this. */
    public static int previewScale = 1;
    public static int maxDecNumPrimary = 4;
    public static int maxDecNumSecondary = 2;
    public static int threadCount = 4;
    public static int lastCameraId = 0;
    public static int waterMarkFlag = 0;
    public static int WriterWidth = 0;
    public static int averyMode = 0;
    public static int deflaterMode = 1;
    public static int watermarkSeedB = 0;
    public static String watermarkText = "";

    public static boolean enableAudio = true;
    public static boolean enableVideo = true;
    /**
     * Overwritten by CodecPolicy.apply from RenderConfig, so a value set here directly lasts only
     * until the next apply.
     */
    public static boolean useHwDecoder = false;
    public static boolean useHwEncoder = false;
    /**
     * While true, CodecPolicy.apply keeps the matching hardware codec off whatever RenderConfig
     * asks for; the same holds for the encoder flag below.
     */
    public static boolean hwDecoderUnsupported = false;
    public static boolean hwEncoderUnsupported = false;
    public static boolean useNativeRender = true;
    public static boolean useGpuSync = false;
    public static boolean useDepthTest = false;
    public static boolean skipFrames = false;
    public static boolean highResPreview = false;
    public static boolean hasHeightLimit = true;
    public static boolean keepAspect = true;
    public static boolean isExporting = false;
    public static boolean isLowMemoryMode = false;
    public static boolean isLutInThemeEffect = false;
    public static boolean isPlayerCapable = false;
    public static boolean isTesting = false;
    public static boolean lowLatency = false;
    public static boolean smoothPlayback = false;
    public static boolean trialActive = false;
    public static boolean videoTransOverlap = true;
    public static boolean waterThemeEnabled = false;

    private static boolean enabled = false;
    private static int qualityLevel = 0;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static int getQualityLevel() {
        return qualityLevel;
    }

    public static void setQualityLevel(int level) {
        // Any int is stored as given; no range is checked here.
        qualityLevel = level;
    }

    /**
     * Largest side of the cached copy of an image: the long side (true) or the short side.
     */
    public static int getSizeLimit(boolean longSide) {
        // Example: true gives 1920, false 1080; MediaPin.computeSampleSizes halves an image until
        // its long side fits the 1920.
        return longSide ? 1920 : 1080;
    }

    /**
     * How many image clips keep their textures at once.
     */
    public static int getFrameIntervalMs(boolean isExport) {
        // 6 when isExport is true, 10 otherwise; no field changes it.
        return isExport ? 6 : 10;
    }

    public static int getPreviewScale() {
        // Same value as the public previewScale field, which callers may also set directly.
        return previewScale;
    }

    public static boolean isDebugMode(Context context) {
        // True when the app is built debuggable, read from the FLAG_DEBUGGABLE bit; context must
        // not be null.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isProtected(Context context) {
        return isTesting;
    }
}
