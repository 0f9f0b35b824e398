package com.obsavel.videoeditor.support;

/**
 * Names of the project's theme and filters for the export's analytics events. Field 1 of a theme
 * tells a built-in theme (non-zero) from a downloaded one, field 2 its name, field 4 its event
 * name; field 0 of a filter is its index in the built-in list.
 */
public class FxThemeHelper {
    /** Theme ids up to 100 are built in (the store's materials have larger ids). */
    public static Integer getThemeInt(int themeId, int field) {
        if (field == 1) {
            return themeId > 0 && themeId <= 100 ? 1 : 0;
        }
        return 0;
    }

    public static String getThemeString(int themeId, int field) {
        return field == 4 ? "OUTPUT_THEME_" + themeId : String.valueOf(themeId);
    }

    public static int getFilterInt(int filterId, int field) {
        return filterId;
    }

    public static String getFilterString(int filterId, int field) {
        return field == 4 ? "OUTPUT_FILTER_" + filterId : String.valueOf(filterId);
    }

    public static int getFilterId(int index) {
        return index;
    }
}
