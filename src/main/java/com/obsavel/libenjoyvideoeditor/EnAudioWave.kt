/*
 * Asks AudioWaveForm to find the beats of an audio file, using the app temp directory, and reports
 * to the listener those beat times that lie at least 200 ms after the preceding detected beat.
 */
package com.obsavel.libenjoyvideoeditor

import android.content.Context
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import hl.productor.aveditor.ffmpeg.AudioWaveForm
import enjoy.log.Logger

/**
 *
 * 音频波形解析类
 */
class EnAudioWave(private val context: Context, private val audioPath: String, private val iAudioWaveListener: IAudioWaveListener) {

  /**
   *
   * 构建波形图
   */
  fun build() {
    AudioWaveForm(context, audioPath, EnFileManager.getAppTmpPath(), true, object : AudioWaveForm.AudioWaveFormListener {
      override fun onBeatsInited(waveForm: AudioWaveForm) {
        val count = waveForm.getBeatsCount()
        Logger.infoCategory(EnVideoEditor.logCategory, "EnAudioWave", "=======onBeatsInited=====count=$count")
        val beatsMs = IntArray(count)
        val beatsArray = ArrayList<Int>()
        if (count > 0) {
          waveForm.getBeatsMs(beatsMs)
          for (i in 0..count - 1) {
            var distance = beatsMs[i]
            if (i != 0) {
              distance = beatsMs[i] - beatsMs[i - 1]
            }
            // The first beat is measured from zero and each later one from the previous detected
            // beat, kept or not; for beats at 150, 400 and 550 ms only 400 is kept (gaps 150, 250,
            // 150).
            if (distance >= 200) {
              beatsArray.add(beatsMs[i])
            }
          }
        }
        // Called with an empty list when no beats are found.
        iAudioWaveListener.onAudioBeatsSuccess(beatsArray)
      }

      override fun onInited(waveForm: AudioWaveForm?) {
        Logger.infoCategory(EnVideoEditor.logCategory, "EnAudioWave", "=======onInited======")
      }

      override fun onAudioWaveExit(waveForm: AudioWaveForm?) {
      }
    })
  }
}
