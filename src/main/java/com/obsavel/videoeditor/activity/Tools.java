/*
 * Gathers small static helpers for the editor: reading screen metrics, checking the debuggable
 * flag, testing a path's extension against image types, loading a bundled text asset, and running
 * a native audio trim/merge job off the calling thread. The helpers share no state. startMediaTask
 * is the only one that uses another thread, and it reports back through the caller's Handler, so
 * results arrive on that handler's thread.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

import app.common.MediaFileTypes;
import hl.productor.aveditor.ffmpeg.SerializeEditData;

public class Tools {

    /**
     * Implemented in native code; calling it before the library that defines it is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native int AudioIsValidOrNot(String sVideoInfo,String str);
    /**
     * getScreenInfo:(get device info). <br/>
     *
     * @param act activity whose display is measured
     * @return screen info: width, height, density
     */
    public static float[] getScreenInfo(Activity act) {
        float[] result = new float[3];
        DisplayMetrics dm;
        dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel sizes are stored as floats next to the density scale, so a 1080x1920 display at
        // density 3.0 yields {1080f, 1920f, 3.0f}.
        result[0] = dm.widthPixels;
        result[1] = dm.heightPixels;
        result[2] = dm.density;
        return result;
    }

    /**
     * isAppDebuggable:check application is Debuggable. <br/>
     */
    public static boolean isAppDebuggable(Context context) {
        try {
            // Tests the single debuggable bit of the flags mask; any exception while reading it
            // falls through to false.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isImageFile(String path) {
        if (path != null && path != "") {
            // Lowercasing first and then comparing case-insensitively treats "Photo.JPG" and
            // "photo.jpg" alike; a null path skips straight to false.
            String extension = MediaFileTypes.getFileExtension(path.toLowerCase());
            if (extension.equalsIgnoreCase("jpg")
                    || extension.equalsIgnoreCase("jpeg")
                    || extension.equalsIgnoreCase("png")
                    || extension.equalsIgnoreCase("bmp")
                    || extension.equalsIgnoreCase("gif")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取隐私政策文件
     */
    public static String readGdprText(Context context) {
        String result = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open("gdpr.txt")));
            String line = "";
            while ((line = br.readLine()) != null) {
                // Every line gets a trailing newline, so an asset holding lines "a" and "b" yields
                // "a\nb\n"; on a read failure the text gathered so far is returned.
                result = result + line + "\n";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Runs the sound trim/merge task on a worker thread. On success the handler gets message 56
     * with progress == total, "outputpath" and "sound"; a null task or a failed run posts nothing.
     */
    public static void startMediaTask(final SerializeEditData task, final Handler handler,
            final Serializable sound, final String outputPath) {
        if (task == null) {
            return;
        }
        new Thread(() -> {
            // The native call blocks this worker thread, not the caller; sound and outputPath are
            // not used by the job itself and only ride along in the message bundle.
            if (com.obsavel.libenjoyvideoeditor.companion.Tools.musicTrimSplitMergeByJNI(task) != 0) {
                return;
            }
            Message msg = handler.obtainMessage(56);
            msg.getData().putInt("progress", 1);
            msg.getData().putInt("total", 1);
            msg.getData().putString("outputpath", outputPath);
            msg.getData().putSerializable("sound", sound);
            handler.sendMessage(msg);
        }).start();
    }
}
