package com.obsavel.libenjoyvideoeditor;

/**
 * Editor-wide switches read while rendering.
 */
public class ConfigCompanion {
    /** While set, fading texts follow the editor position instead of the frame time. */
    public static boolean isTextPreviewPause = false;
    /** The same for subtitle effects. */
    public static boolean isFxPreviewPause = false;
    /** Cover texts are kept when the timeline is rebuilt. */
    public static boolean isCoverTextShow = true;
}
