/*
 * Starts and cancels a voice-change export of a sound's original file, using the given frequency
 * change ratio. startExportVoice passes the single path with a range of 0 to 0 to
 * Tools.readyForVoiceChangeExport. stopExportVoice repeats the reverse-export stop: it sets the
 * shared stop flag and aborts until the end flag is set, then deletes the output and calls
 * onExportStop.
 */
package com.obsavel.libenjoyvideoeditor

import com.obsavel.libenjoyvideoeditor.companion.EditorClipCompanion
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import java.io.Serializable

/**
 * desc   :  变声
 */
class EnVoiceChangeExport constructor(
    private val soundEntity: SoundEntity, private val outPutPath: String, private val frenquencyChangeRatio: Double, private val iExportListener: IExportListener
) : Serializable {

    fun startExportVoice() {
        // An empty originalPath returns before any export starts, so the listener gets no
        // callback.
        if (soundEntity.originalPath == "") {
            return
        }
        val source = ArrayList<String>()
        source.add(soundEntity.originalPath)
        Tools.readyForVoiceChangeExport(
            iExportListener, source, outPutPath, 0, 0, frenquencyChangeRatio
        )
    }

    fun stopExportVoice() {
        EditorClipCompanion.isStopReverseExport = true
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
