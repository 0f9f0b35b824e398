/*
 * Loads the editor's native libraries once per process and wraps native calls that need them, each
 * preceded by ensureLoaded. onLogFileCreated, marked @Keep so code shrinking keeps it, forwards a
 * log file name to reportError. Reports are posted to errorReporter when one is set and dropped
 * otherwise.
 */
package hl.productor.aveditor;

import android.content.Context;

import androidx.annotation.Keep;

import hl.productor.aveditor.ffmpeg.AVErrorReporter;

public class AVEditorEnvironment {
    private static AVErrorReporter errorReporter;

    /**
     * volatile so that the unlocked fast-path read in ensureLoaded sees a true written by another
     * thread under the lock.
     */
    private static volatile boolean loaded = false;

    public static boolean checkAuthority(Context context) {
        ensureLoaded();
        return nativeCheckAuthority(context);
    }

    private native static boolean nativeCheckAuthority(Object context);

    public static void ensureLoaded() {
        if (loaded) {
            return;
        }

        // The second check inside the lock stops two threads that both saw false from loading the
        // libraries twice.
        synchronized (AVEditorEnvironment.class) {
            if (loaded) {
                return;
            }
            System.loadLibrary("c++_shared");
            System.loadLibrary("yuv");
            System.loadLibrary("sndtouch");
            System.loadLibrary("yzffmpeg");
            System.loadLibrary("aveditor");
            System.loadLibrary("yzijksdl");
            System.loadLibrary("yzijkplayer");
            // Set after loading, so a failed load is tried again and no thread skips an unfinished one.
            loaded = true;
        }
    }

    @Keep
    private static void onLogFileCreated(Object logFileName) {
        // A null name is ignored; otherwise the name is reported under the tag logFile.
        String logFileName_str = (String) logFileName;
        if (logFileName_str != null) {
            reportError("logFile", logFileName_str);
        }
    }

    public static void reportError(String tag, String data) {
        if (errorReporter != null) {
            errorReporter.postString(tag, data);
        }
    }

    private native static void nativeSetLogLevel(int level);

    public static void setLogLevel(int level) {
        AVEditorEnvironment.ensureLoaded();
        nativeSetLogLevel(level);
    }
}
