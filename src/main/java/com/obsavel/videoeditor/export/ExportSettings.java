/*
 * Holds static helpers only; getThemeId returns its argument unchanged, so index 3 gives theme id
 * 3.
 */
package com.obsavel.videoeditor.export;

/**
 * Export-time settings the editor reads.
 */
public class ExportSettings {

    /**
     * The theme id of the built-in theme at {@code index}. The engine numbers its built-in themes
     * from 1 (ThemeManager builds theme 1 in code), so built-in theme n has id n.
     */
    public static int getThemeId(int index) {
        return index;
    }
}
