/*
 * Decodes single frames of animated WebP files at a given time. decodeFrameAtTime logs the
 * request, then getOrLoadDecoder reuses a decoder held weakly for the path or builds a new one.
 * createDecoder reads the file bytes, picks a sample size toward a 480 by 480 target and wraps the
 * image in a WebpFrameDecoder backed by Glide's bitmap and array pools. A missing or unreadable
 * file ends as a PipelineException.
 */
package app.render

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.WebpImage
import com.bumptech.glide.integration.webp.decoder.WebpFrameCacheStrategy
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.util.appContext
import enjoy.log.Logger
import webpdecoder.CachedImage
import webpdecoder.WebpFrameDecoder
import webpdecoder.WebpSampling
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

object Pipeline {

    /**
     * Values are weak references, so a decoder can be collected once no caller holds it, and the
     * next lookup for that path builds a new one.
     */
    private val decoderCache : MutableMap<String, WeakReference<WebpFrameDecoder>> = HashMap()
    private val decodeOption = WebpFrameCacheStrategy.NONE

    private fun getOrLoadDecoder(webpPath: String) : WebpFrameDecoder {
        // A missing entry and a cleared weak reference both give null here, which leads to a
        // rebuild.
        var decoder : WebpFrameDecoder? = decoderCache.get(webpPath)?.get()
        if (decoder == null) {
            decoder = createDecoder(webpPath)
        }
        if (decoder == null) {
            // createDecoder returns null when the file does not exist or readBytes returns null,
            // and this turns that into an exception naming the path.
            throw PipelineException("init webp decoder failed , check if ${webpPath} exist")
        }
        return decoder
    }

    private fun createDecoder(webpPath : String) : WebpFrameDecoder? {
        val glide = Glide.get(appContext)
        val bitmapPool = glide.bitmapPool
        val arrayPool = glide.arrayPool
        // The frame decoder gets its bitmaps through this provider, which wraps Glide's shared
        // pools.
        val availableCache = GifBitmapProvider(
            bitmapPool, arrayPool
        )

        val sFile = File(webpPath)
        if (!sFile.exists()) {
            return null
        }
        val webpFile = FileInputStream(sFile)
        val webpBytes = WebpSampling.readBytes(webpFile) ?: return null

        val originalBytesBuffer = ByteBuffer.wrap(webpBytes)
        val originalWebpImage = WebpImage.create(webpBytes)

        // The sample size comes from the image's full width and height against a 480 by 480 target
        // and is handed to the decoder.
        val sampleSize = WebpSampling.calculateSampleSize(
            originalWebpImage.width, originalWebpImage.height, 480, 480
        )

        val decoder = WebpFrameDecoder(
            availableCache, originalWebpImage, originalBytesBuffer, sampleSize,
            decodeOption
        )
        // The cached instance is the one returned, so the caller's strong reference keeps this
        // entry from being cleared while it is in use.
        decoderCache[webpPath] = WeakReference(decoder)

        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        return decoder
    }

    class PipelineException(msg : String) : Exception(msg)

    /**
     * 解码指定时刻的数据帧
     */
    fun decodeFrameAtTime(webpPath: String, frameTime: Int): CachedImage {
        Logger.infoCategory(
            EnVideoEditor.logCategory, "WebpHandler",
            "decode by time , path : ${webpPath} , time : ${frameTime}"
        )

        /**
         * Throws PipelineException if no decoder exists for the path and none can be made.
         */
        val frameDecoder: WebpFrameDecoder = getOrLoadDecoder(webpPath)

        return frameDecoder.getFrameAtTime(frameTime)
    }

}
