/*
 * Runs music beat detection through EditorRepository and keeps a shared label fresh. detectBeats
 * transcodes the chosen file to AAC, builds a signed multipart form with RSA-encrypted JSON and
 * the audio, uploads it and publishes the response on resultLiveData. startBeatDetection stamps
 * lastRequestTime, then downloadBeatData retries getMediaInfo until it succeeds or 30 seconds
 * pass, caching the result and posting it on dataLiveData. A Timer refreshes the label in
 * StateHolder every 20 minutes, and detectBeats reads it from there. TrimEvent 10008 is posted
 * when an upload starts, and TrimEvent 10009 on most end paths.
 */
package com.obsavel.videoeditor.mvvm.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import tracking.AdEventTracker
import org.greenrobot.eventbus.EventBus
import cache.CacheManager
import app.common.Md5Util
import app.common.ResultCode
import app.common.RsaHelper
import app.common.StoragePaths
import app.common.TimeUtil2
import app.common.ToastUtil
import launcher.LaunchHelper
import app.common.DeviceUtil2
import event.TrimEvent
import enjoy.log.Logger
import app.media.loader.EditorRepository
import app.resid.ResourceIds
import app.state.StateHolder
import app.common.FileUtil2
import app.common.NetworkUtil
import com.google.gson.Gson
import com.dradelor.component.base.BaseApplication
import com.dradelor.component.base.BaseViewModel
import com.obsavel.videoeditor.mvvm.model.bean.BeatMeterParam
import com.obsavel.videoeditor.mvvm.model.bean.BeatsResponse
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.Timer
import java.util.TimerTask

open class BeatsViewModel : BaseViewModel() {

    /**
     * Holds the label refresh timer; each startTimer call replaces it.
     */
    private var timer: Timer? = null
    /**
     * Set by startBeatDetection; downloadBeatData stops retrying once more than 30000 ms have
     * passed since this value.
     */
    private var lastRequestTime = 0L

    /**
     * Receives the upload response from detectBeats with saveKey filled in, or null when the call
     * gave no response.
     */
    val resultLiveData = MutableLiveData<BeatsResponse?>()

    /**
     * Receives the data string from a successful getMediaInfo call.
     */
    val dataLiveData = MutableLiveData<String?>()

    /**
     * Each call checks the network, then launches one attempt. Every failed attempt calls this
     * method again, so polling is recursion with a new launch per try and no wait added here
     * between tries.
     */
    private fun downloadBeatData(context: Context?, path: String?, musicName: String?) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showResource(ResourceIds.networkError)
            EventBus.getDefault().post(TrimEvent(10009, null))
            return
        }
        with(LaunchHelper) {
            launch({
                if (path.isNullOrBlank()) {
                    Logger.error("----------------------222--:downloadBeatData:")
                    EventBus.getDefault().post(TrimEvent(10009, null))
                    return@launch
                }

                val currentTimeMillis: Long = TimeUtil2.currentTimeMillis()
                // With lastRequestTime 1000 and now 31001, the gap of 30001 exceeds 30000, so
                // polling stops and a failure event is logged.
                if (currentTimeMillis - lastRequestTime > 30 * 1000) {
                    Logger.error("----------------------111--:downloadBeatData:$currentTimeMillis")
                    AdEventTracker.getInstance(context).logEvent(
                        "识别音乐节拍点失败",
                        "识别音乐节拍点失败"
                    )
                    return@launch
                }
                Logger.info("------------------------:downloadBeatData:$currentTimeMillis")

                val musicResponse = EditorRepository.getMediaInfo(path)
                // Code 0 is success. With context and musicName present, the data is cached under
                // musicName only when it is non-blank, but it is posted either way.
                if (musicResponse?.code == 0) {
                    if (context != null && !musicName.isNullOrBlank()) {
                        if (musicResponse.data.isNotBlank()) {
                            CacheManager.saveCache(context, musicName, musicResponse.data)
                        }
                        dataLiveData.postValue(musicResponse.data)
                        EventBus.getDefault().post(TrimEvent(10009, null))
                        AdEventTracker.getInstance(context).logEvent(
                            "识别音乐节拍点成功",
                            "识别音乐节拍点成功"
                        )
                    }
                    return@launch
                }
                //获取标签失败
                if (musicResponse?.code == ResultCode.PARM_INVALID.code) {
                    // For PARM_INVALID, the label is fetched again and stored before the retry, so
                    // the next attempt sees the new label.
                    val label = EditorRepository.getConfig()
                    if (label?.code == ResultCode.SUCCESS.code) {
                        StateHolder.setLabel(label.data)
                    }
                    downloadBeatData(context, path, musicName)
                    return@launch
                }
                // Any other code, including a null response, retries directly.
                downloadBeatData(context, path, musicName)
            }, {
                // The second block given to launch also ends the run with TrimEvent 10009.
                EventBus.getDefault().post(TrimEvent(10009, null))
            })
        }
    }

    /**
     * Called from the TimerTask, so it runs on the Timer's own thread. The toast is therefore
     * moved to the activity's UI thread, and nothing is shown when activity is null.
     */
    private fun checkBeatInfo(activity: Activity?) {
        val context = BaseApplication.getInstance()
        if (!NetworkUtil.isNetworkAvailable(context)) {
            activity?.runOnUiThread { showNetworkError() }
            return
        }
        with(LaunchHelper) {
            launch({
                val label = EditorRepository.getConfig()
                // Only code 0 replaces the stored label; a failed fetch keeps the old one.
                if (label?.code == 0) {
                    StateHolder.setLabel(label.data)
                }
            })
        }
    }

    fun cancelTimer() {
        // A cancelled Timer cannot be scheduled again, so startTimer builds a new one.
        timer?.cancel()
    }

    fun startTimer(activity: Activity?) {
        timer = Timer()
        // The first run is immediate, then it repeats every 1000*60*20 = 1,200,000 ms, which is 20
        // minutes.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                checkBeatInfo(activity)
            }
        }, 0, 1000 * 60 * 20)
    }

    fun startBeatDetection(context: Context?, path: String?, name: String?) {
        // Must come before downloadBeatData, whose 30-second limit is measured from this value.
        lastRequestTime = TimeUtil2.currentTimeMillis()
        downloadBeatData(context, path, name)
    }

    fun detectBeats(context: Context?, musicInf: MusicInf?) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showResource(ResourceIds.networkError)
            return
        }
        with(LaunchHelper) {
            launch({
                val path = musicInf?.path
                // Missing context, music info or path ends the run with 10009 before the 10008
                // start event is sent.
                if (context == null || musicInf == null || path.isNullOrBlank()) {
                    EventBus.getDefault().post(TrimEvent(10009, null))
                    return@launch
                }
                EventBus.getDefault().post(TrimEvent(10008, null))
                // The stored label is used first. If it is blank, one getConfig call supplies a
                // label for this request only, and it is not written back to StateHolder.
                var label = StateHolder.getLabel()
                if (label.isNullOrBlank()) {
                    val labels = EditorRepository.getConfig()
                    if (labels?.code == ResultCode.SUCCESS.code) {
                        label = labels.data
                    }
                }
                if (label.isNullOrBlank()) {
                    EventBus.getDefault().post(TrimEvent(10009, null))
                    return@launch
                }
                val packageName = DeviceUtil2.getPackageName(context)
                val currentTimeMillis = TimeUtil2.currentTimeMillis()
                val beatMeterParam = BeatMeterParam(
                    "40",
                    currentTimeMillis.toString(),
                    label,
                    packageName
                )
                val json = Gson().toJson(beatMeterParam)
                val encrypt = RsaHelper.encrypt(json)
                val imageFile = File(path)
                // The sign is the MD5 of package name, label and timestamp joined with no
                // separator. It uses the same timestamp as the encrypted JSON.
                val requestCode = Md5Util.md5("$packageName$label$currentTimeMillis")
                val split = FileUtil2.splitFileName(imageFile.name)
                // With timestamp 123 and a first split element of song, the transcode target is
                // 123_song_temp.aac in the compress directory.
                val fileName = "${currentTimeMillis}_${split[0]}_temp.aac"
                EditorRepository.transcodeAudio(
                    imageFile.path,
                    StoragePaths.getCompressDir() + fileName,
                    false,
                    44100,
                    1,
                    0,
                    true,
                    0,
                    0,
                    0
                )
                val file = File(StoragePaths.getCompressDir() + fileName)
                // Whether transcodeAudio succeeded is judged only by whether the output file
                // exists.
                if (!file.exists()) {
                    Logger.info("--------------------------压缩文件失败")
                    EventBus.getDefault().post(TrimEvent(10009, null))
                    return@launch
                }
                val audioRequestFile: RequestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                if (encrypt.isBlank() || requestCode.isNullOrBlank()) return@launch
                val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                multipartBuilder.addFormDataPart("decrypt", encrypt)
                multipartBuilder.addFormDataPart("pkgName", packageName)
                multipartBuilder.addFormDataPart("sign", requestCode)

                multipartBuilder.addFormDataPart("imageFile", fileName, audioRequestFile)

                // 调用接口
                AdEventTracker.getInstance(context).logEvent(
                    "识别音乐节拍点开始",
                    "识别音乐节拍点开始"
                )
                val build = multipartBuilder.build()
                val data = EditorRepository.loadClip(build)
                Logger.info("--------------------------$data")
                // PARM_INVALID refreshes the stored label for later requests. This request is not
                // retried, and its response is still published.
                if (data?.code == ResultCode.PARM_INVALID.code) {
                    val labels = EditorRepository.getConfig()
                    if (labels?.code == ResultCode.SUCCESS.code) {
                        StateHolder.setLabel(labels.data)
                    }
                }
                // If splitFileName gives song and mp3, the key becomes song_<lastModified>_mp3. A
                // null response skips this step, and null is published.
                data?.saveKey = "${split[0]}_${imageFile.lastModified()}_${split[1]}"
                resultLiveData.value = data
            }, {
                EventBus.getDefault().post(TrimEvent(10009, null))
            })
        }
    }

    companion object {
        /**
         * Kept in the companion so the timer's UI-thread callback can show the toast without any
         * instance state.
         */
        private fun showNetworkError() {
            ToastUtil.showResource(ResourceIds.networkError)
        }
    }
}
