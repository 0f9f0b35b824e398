/*
 * Keeps one process-wide instance over a private SharedPreferences file: record writes the route,
 * the clip count and a progress of "0" together, updateProgress overwrites only the progress
 * string, and clear empties the whole file. Every write goes through apply, so the values change
 * in memory at once and reach disk in the background.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Keeps a note of the running export on disk, so an export that took the app down can be told
 * apart from one that ended: the note is cleared on every normal end.
 */
public class ExportCrashHelper {
    private static ExportCrashHelper instance;
    private final SharedPreferences prefs;

    private ExportCrashHelper(Context context) {
        prefs = context.getSharedPreferences("export_crash", Context.MODE_PRIVATE);
    }

    /**
     * Built lazily from the application object, never from a caller's context; synchronized so two
     * threads racing on the first call still share one instance.
     */
    public static synchronized ExportCrashHelper getInstance() {
        if (instance == null) {
            instance = new ExportCrashHelper(VideoEditorApplication.getInstance());
        }
        return instance;
    }

    /** route: 1 engine export, 2 quick re-encode, 3 file copy. */
    public void record(MediaDatabase project, int route) {
        // A null project or a null clip list is stored as 0 clips rather than failing.
        int clips = project == null || project.getClipList() == null ? 0 : project.getClipList().size();
        prefs.edit().putInt("route", route).putInt("clips", clips).putString("progress", "0").apply();
    }

    public void updateProgress(String progress) {
        prefs.edit().putString("progress", progress).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
