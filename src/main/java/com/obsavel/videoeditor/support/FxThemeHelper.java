/*
 * Every answer is computed from the ID alone. Theme and effect checks ask the download manager's
 * database whether the store has a record, string fields build names from the ID, and the filter
 * methods return their argument unchanged.
 */
package com.obsavel.videoeditor.support;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Names of the project's theme and filters for the export's analytics events. Field 1 of a theme
 * tells one the app holds (non-zero) from a material downloaded from the store, field 2 is its
 * name's string resource, field 4 its event name; field 0 of a filter is its index in the list.
 */
public class FxThemeHelper {
    /** A theme or effect the app holds: the store's download table has no row for it. */
    static boolean isBuiltIn(int id) {
        return VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadInfo(id) == null;
    }

    public static Integer getThemeInt(int themeId, int field) {
        if (field == 1) {
            return isBuiltIn(themeId) ? 1 : 0;
        }
        // Field 2 gives the same built-in-theme string for every theme, and any field other than 1
        // or 2 gives 0.
        return field == 2 ? R.string.export_builtin_theme : 0;
    }

    public static String getThemeString(int themeId, int field) {
        // Theme 7, for example, gives "OUTPUT_THEME_7" for field 4 and "7" for every other field.
        return field == 4 ? "OUTPUT_THEME_" + themeId : String.valueOf(themeId);
    }

    public static int getFilterInt(int filterId, int field) {
        // The field is ignored, so field 0 gives the filter's ID, which getFilterId makes equal to
        // its list index.
        return filterId;
    }

    public static String getFilterString(int filterId, int field) {
        return field == 4 ? "OUTPUT_FILTER_" + filterId : String.valueOf(filterId);
    }

    public static int getFilterId(int index) {
        return index;
    }
}
