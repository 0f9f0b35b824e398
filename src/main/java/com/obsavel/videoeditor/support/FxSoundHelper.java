package com.obsavel.videoeditor.support;

/** Names of the project's sound effects for the export's analytics events (fields as FxThemeHelper's). */
public class FxSoundHelper {
    public static Integer getFxInt(int fxId, int field) {
        return FxThemeHelper.getThemeInt(fxId, field);
    }

    public static String getFxString(int fxId, int field) {
        return field == 4 ? "OUTPUT_FX_" + fxId : String.valueOf(fxId);
    }
}
