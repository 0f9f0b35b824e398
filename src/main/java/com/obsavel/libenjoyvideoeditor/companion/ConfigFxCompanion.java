/*
 * A single static field, shared across the process; any screen can read or change it.
 */
package com.obsavel.libenjoyvideoeditor.companion;

/**
 * Shared state of the effect tools: id of the 3D effect the effect screen is previewing on its
 * own (0 for none), which the timeline build leaves out of the project's list.
 */
public class ConfigFxCompanion {
    public static int fxLocalNoteId = 0;
}
