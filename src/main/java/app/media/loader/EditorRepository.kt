/*
 * Runs network calls through a service built by ServiceLocator, and one native audio transcode
 * call, on the IO dispatcher, suspending the caller until each returns. Every network method calls
 * create(ApiService) on each invocation and holds no service instance. Results and exceptions pass
 * through unchanged.
 */
package app.media.loader

import app.api.ApiService
import hl.productor.aveditor.ffmpeg.AVTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import network.ServiceLocator

object EditorRepository {
    /**
     * Passes path straight to downloadFile, so the result type is whatever that call returns.
     */
    suspend fun getMediaInfo(path: String) =
        withContext(Dispatchers.IO){
            ServiceLocator.getNetWorkService()
                .create(ApiService::class.java)
                .downloadFile(path)
        }

    suspend fun getConfig() =
        withContext(Dispatchers.IO){
            ServiceLocator.getNetWorkService()
                .create(ApiService::class.java)
                .getUuid()
        }

    suspend fun transcodeAudio(
        inputPath: String,
        outputPath: String,
        useMediaCodec: Boolean,
        externalQuality: Int,
        externalFormat: Int,
        codec: Int,
        useIntPCM: Boolean,
        useBuildAudioID: Int,
        audioInfo1: Int,
        flag: Int
    ): Unit = withContext(Dispatchers.IO){
            // All ten arguments are forwarded in order without checks, and any value the native
            // call returns is discarded because the function returns Unit.
            AVTools.nativeAudioTranscode(inputPath,outputPath, useMediaCodec, externalQuality, externalFormat, codec, useIntPCM, useBuildAudioID, audioInfo1, flag)
        }
    /**
     * Forwards the multipart body as-is to uploadMeter.
     */
    suspend fun loadClip(clip: MultipartBody)=
        withContext(Dispatchers.IO){
            ServiceLocator.getNetWorkService()
                .create(ApiService::class.java).uploadMeter(clip)
        }
}
