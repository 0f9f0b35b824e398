/*
 * Persists app settings as strings in the private SharedPreferences file "VideoEditor". Typed
 * getters read them back, parse the string and fall back to a caller default or a fixed default
 * when the key is missing or unparsable. Each setter turns its value into text by string
 * concatenation and writes through putPreference. A separate Properties table is loaded once from
 * a classpath resource when the class initialises and is served by getProperty.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStreamReader;
import java.util.Properties;

public abstract class PreferenceStore {
    private static Properties properties;

    static {
        try {
            Properties pro = new Properties();
            // Assigned before loading so that, if the resource is missing or unreadable,
            // properties stays an empty table and getProperty returns null instead of throwing.
            properties = pro;
            InputStreamReader fr = new InputStreamReader(PreferenceStore.class.getResourceAsStream("/videoeditor.properties"), "UTF-8");
            properties.load(fr);
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean putPreference(Context context, String key, String value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor", 0);
            SharedPreferences.Editor sharedPreferencesEdit = preferences.edit();
            sharedPreferencesEdit.putString(key, value);
            // commit writes synchronously; the method reports true whenever no exception is
            // thrown.
            sharedPreferencesEdit.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getPreferenceString(Context context, String key) {
        String stringResult = "";
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor", 0);
            // A missing key yields "", which every getter below treats as not set.
            stringResult = preferences.getString(key, "");
            return stringResult;
        } catch (Exception e) {
            e.printStackTrace();
            return stringResult;
        }
    }

    public static String getProperty(String key) {
        return properties.getProperty(key);
    }


    /**
     * Counts calls in the stored value and returns true on the first call and then on every fifth.
     * A stored "" returns true and stores 0; later calls store 1, 2, 3 and 4 returning false, then
     * store 5 returning true. A stored -1 disables the tip without advancing the count, and an
     * unparsable value returns true without changing it.
     */
    public static boolean shouldShowEvaluateTips(Context context) {
        try {
            String tipsString = getPreferenceString(context, "export_evaluate_tips");
            if ("".equals(tipsString)) {
                setEvaluateTips(context, 0);
                return true;
            }
            int tips = Integer.parseInt(tipsString);
            // -1 means the tip has been turned off
            if (tips == -1) {
                return false;
            }
            int nextTips = tips + 1;
            setEvaluateTips(context, nextTips);
            return nextTips % 5 == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isMusicThemeRawSaved(Context context,int category) {
        try {
            // The category is appended to the key, so category 3 reads
            // "is_save_music_theme_raw_flag3" and each category keeps its own flag.
            String saveFlagString = getPreferenceString(context, "is_save_music_theme_raw_flag"+category);
            if(!saveFlagString.equals("")) {
                // Boolean.parseBoolean is true only for "true", ignoring case; any other stored
                // text reads as false.
                return Boolean.parseBoolean(saveFlagString);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    public static boolean isNewEditorClipTipEnabled(Context context) {
        try {
            String clipTipFlagString = getPreferenceString(context, "set_new_editorclip_tip_flag");
            if(clipTipFlagString != null && !clipTipFlagString.equals("")) {
                return Boolean.parseBoolean(clipTipFlagString);
            }
            // Unset means enabled, unlike the music theme flag, which defaults to false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The value argument is the fallback, returned when nothing is stored or the stored text is
     * not an integer.
     */
    public static int getOutputPathType(Context context, int value) {
        try {
            String outputPathTypeString = getPreferenceString(context, "output_path_type");
            if(outputPathTypeString != null && !outputPathTypeString.equals("")) {
                return Integer.valueOf(outputPathTypeString).intValue();
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    public static int getVideoBackground(Context context, int background) {
        try {
            String videoBackgroundString = getPreferenceString(context, "video_background");
            if(videoBackgroundString != null && !videoBackgroundString.equals("")) {
                return Integer.valueOf(videoBackgroundString).intValue();
            }
            return background;
        } catch (Exception e) {
            e.printStackTrace();
            return background;
        }
    }

    public static boolean setAppRunningFlag(Context context, String flag) {
        return putPreference(context, "set_app_runing_flag", flag);
    }

    public static boolean setEvaluateTips(Context context, int tips) {
        return putPreference(context, "export_evaluate_tips", tips + "");
    }

    public static boolean setMusicThemeRawFlag(Context context, boolean flag, int category) {
        return putPreference(context, "is_save_music_theme_raw_flag"+category, flag + "");
    }

    public static boolean setNewEditorClipTipFlag(Context context, boolean flag) {
        return putPreference(context, "set_new_editorclip_tip_flag", flag + "");
    }

    public static boolean setOutputPathType(Context context, int type) {
        return putPreference(context, "output_path_type", type + "");
    }

    public static boolean setVideoBackground(Context context, int background) {
        return putPreference(context, "video_background", background + "");
    }

    public static int getExportQuality(Context context, int quality) {
        try {
            String qualityString = getPreferenceString(context, "export_quality");
            // Same fallback rule as getOutputPathType: "" or a non-integer returns quality.
            return qualityString.equals("") ? quality : Integer.parseInt(qualityString);
        } catch (Exception e) {
            e.printStackTrace();
            return quality;
        }
    }
}
