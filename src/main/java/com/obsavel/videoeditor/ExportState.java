/*
 * Static state shared by the screens: setExportType derives the other two fields from the type,
 * and reset restores every default.
 */
package com.obsavel.videoeditor;

/**
 * Which export route the editor took and where its file goes.
 */
public class ExportState {
    /** 0 quick re-encode, 2 copy of the source file, 3 engine export in place, 4 export on the share screen. */
    private static int exportType = 4;
    /** 4 while the share screen owns the export. */
    private static int state = 0;
    /** 2 while the editor itself runs the export. */
    private static int exportMode = 0;
    public static String outputPath;

    public static int getExportType() {
        return exportType;
    }

    public static void setExportType(int type) {
        exportType = type;
        // Type 4 gives mode 0 and state 4; any other type, for example 3, gives mode 2 and state
        // 0.
        exportMode = type == 4 ? 0 : 2;
        state = type == 4 ? 4 : 0;
    }

    public static int getState() {
        return state;
    }

    public static int getExportMode() {
        return exportMode;
    }

    public static void reset() {
        exportType = 4;
        state = 0;
        exportMode = 0;
        outputPath = null;
    }
}
