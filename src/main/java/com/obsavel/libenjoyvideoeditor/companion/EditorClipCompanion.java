/*
 * Process-wide static flag; it stays set until code clears it again.
 */
package com.obsavel.libenjoyvideoeditor.companion;

/**
 * Shared state of the clip tools: set when the user stops a reverse or voice-change export.
 */
public class EditorClipCompanion {
    public static boolean isStopReverseExport = false;
}
