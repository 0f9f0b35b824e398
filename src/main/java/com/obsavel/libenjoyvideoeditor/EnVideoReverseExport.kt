/*
 * Starts and cancels a reverse export of one media clip. startExportVideo works out an output
 * size, maps the clip-relative start and end times through mediaClip.getRealTime, and passes the
 * single source path to Tools.readyForVideoReverseExport. stopExportVideo sets the shared
 * EditorClipCompanion.isStopReverseExport flag, then on a background thread keeps requesting a
 * native abort until Tools.isReverseExportEnd is true. After that it deletes the output, clears
 * the flag and calls onExportStop.
 */
package com.obsavel.libenjoyvideoeditor

import android.content.Context
import com.obsavel.libenjoyvideoeditor.companion.EditorClipCompanion
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import java.io.Serializable

class EnVideoReverseExport constructor(
    private val context: Context, private val mediaClip: MediaClip, private val outPutPath: String, private val reverseStartTime: Int = 0,
    private val reverseEndTime: Int = 0, private val iExportListener: IExportListener
) : Serializable {

    fun startExportVideo() {
        var outWidth = mediaClip.video_w_real
        var outHeight = mediaClip.video_h_real
        val maxSize = 1920
        val reverseMaxWH = Math.max(mediaClip.video_h_real, mediaClip.video_w_real)
        // Scale the longer side down to 1920 and keep the other side a multiple of 8
        if (reverseMaxWH >= maxSize) {
            // A square clip takes this branch, since both sides equal the maximum.
            if (reverseMaxWH == mediaClip.video_w_real) {
                outWidth = maxSize
                val tempH = outWidth * mediaClip.video_h_real / mediaClip.video_w_real
                outHeight = tempH - tempH % 8
            } else {
                outHeight = maxSize
                val tempW = outHeight * mediaClip.video_w_real / mediaClip.video_h_real
                outWidth = tempW - tempW % 8
            }
        }
        val source = ArrayList<String>()
        source.add(mediaClip.path)
        Tools.readyForVideoReverseExport(
            iExportListener, source, outPutPath,
            mediaClip.getRealTime(reverseStartTime).toInt(),
            mediaClip.getRealTime(reverseEndTime).toInt(), outWidth, outHeight
        )
    }

    fun stopExportVideo() {
        EditorClipCompanion.isStopReverseExport = true
        // The abort is retried every 100 ms; if anything throws, the flag stays set and
        // onExportStop is not called.
        Thread {
            try {
                while (!Tools.isReverseExportEnd) {
                    Tools.nativeAbortTranscoding()
                    Thread.sleep(100)
                }
                FileUtil.deleteAll(outPutPath)
                EditorClipCompanion.isStopReverseExport = false
                iExportListener.onExportStop()
            } catch (e: Exception) {
            }
        }.start()
    }
}
