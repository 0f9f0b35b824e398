/*
 * Uses FxThemeHelper's field numbers. Field 1 reports whether the effect is built in, field 4
 * gives an event name such as "OUTPUT_FX_12", and other fields give the ID as text or 0.
 */
package com.obsavel.videoeditor.support;

/** Names of the project's effects for the export's analytics events (fields as FxThemeHelper's). */
public class FxSoundHelper {
    public static Integer getFxInt(int fxId, int field) {
        return field == 1 ? (FxThemeHelper.isBuiltIn(fxId) ? 1 : 0) : 0;
    }

    public static String getFxString(int fxId, int field) {
        return field == 4 ? "OUTPUT_FX_" + fxId : String.valueOf(fxId);
    }
}
