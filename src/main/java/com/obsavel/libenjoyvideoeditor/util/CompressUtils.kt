/*
 * Lists the compression presets a video can be reduced to and computes the target width, height
 * and estimated size for a chosen preset. getVideoCompressData picks presets by the source's
 * shorter side. getVideoCompressWH scales the shorter side to the preset and the longer side in
 * proportion, and getCompressVideoNeedSize builds its estimate on that result. All three share the
 * mediaInfo field, and the first two release it before returning. Preset labels come from string
 * resources through appContext, so appContext must be initialized before any call.
 */
package com.obsavel.libenjoyvideoeditor.util

import com.obsavel.tapslide.R
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper

import kotlin.math.roundToInt

object CompressUtils {
    /**
     * Cached between calls; getVideoCompressWH reloads it only when either dimension is zero.
     */
    private var mediaInfo = MediaInfoHelper("", false)

    fun getCompressVideoNeedSize(path: String, compressScale: String, startTime: Int, endTime: Int): Long {
        val compressWH = getVideoCompressWH(path, compressScale)
        // Pixel count times seconds times 1.2. For example, a 320x568 target over 0..10000 ms
        // gives 320*568*10*1.2 = 2181120, returned as 2181120/1024 = 2130. An unknown scale label
        // gives a 0x0 target and so 0.
        val need_fileSize = compressWH[0] * compressWH[1] * ((endTime - startTime) / 1000f) * 1.2
        val size = need_fileSize.toLong()
        return size / 1024
    }

    fun getVideoCompressData(path: String): ArrayList<String> {
        val data: ArrayList<String> = ArrayList<String>()
        // Loads metadata fresh for this path and falls back to GraphicUtil when the first helper
        // reports a zero dimension.
        mediaInfo = Tools.getMediaInfoHelper(path)
        if (mediaInfo.width == 0 || mediaInfo.height == 0) {
            mediaInfo = GraphicUtil.getVideoMediaInfo(path, mediaInfo)
        }
        // Bands are chosen by the shorter side. For example, 1920x1080 has a short side of 1080
        // and gets 240 through 720, and any short side at or below 240 gets an empty list.
        val media_min = if (mediaInfo.width > mediaInfo.height) {
            mediaInfo.height
        } else {
            mediaInfo.width
        }
        if (media_min <= 240) {
            mediaInfo.release()
            return data
        } else if (media_min <= 320) {
            data.add(appContext.getString(R.string.compress_p240))
        } else if (media_min <= 480) {
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
        } else if (media_min <= 720) {
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
            data.add(appContext.getString(R.string.compress_p480))
        } else if (media_min <= 1080) {
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
            data.add(appContext.getString(R.string.compress_p480))
            data.add(appContext.getString(R.string.compress_p720))
        } else if(media_min <= 1088){
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
            data.add(appContext.getString(R.string.compress_p480))
            data.add(appContext.getString(R.string.compress_p720))
        }else{
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
            data.add(appContext.getString(R.string.compress_p480))
            data.add(appContext.getString(R.string.compress_p720))
            data.add(appContext.getString(R.string.compress_p1080))
        }
        mediaInfo.release()
        return data
    }

    fun getVideoCompressWH(path: String, compressScale: String): IntArray {
        // Reuses the cached mediaInfo when both dimensions are already nonzero, without checking
        // that it came from this path.
        if (mediaInfo.width == 0 || mediaInfo.height == 0) {
            mediaInfo = Tools.getMediaInfoHelper(path)
        }
        if (mediaInfo.width == 0 || mediaInfo.height == 0) {
            mediaInfo = GraphicUtil.getVideoMediaInfo(path, mediaInfo)
        }
        val wh: IntArray
        // Each preset fixes the shorter side and scales the other, then rounds it down to a
        // multiple of 8. Width counts as the shorter side when width <= height, so squares take
        // this branch. For example, 1920x1080 at 480 gives 1920*480/1080 = 853.3, which rounds to
        // 853; subtracting 853%8 = 5 leaves 848x480.
        if (compressScale == appContext.getString(R.string.compress_p240)) { //调整压缩为240
            wh = if (mediaInfo.width <= mediaInfo.height) {
                val w = 240
                // If both dimensions are still zero, 0f/0 is NaN and roundToInt throws
                // IllegalArgumentException.
                var h = (mediaInfo.height.toFloat() * w / mediaInfo.width).roundToInt()
                h -= h % 8
                intArrayOf(w, h)
            } else {
                var w = (mediaInfo.width.toFloat() * 240 / mediaInfo.height).roundToInt()
                w -= w % 8
                intArrayOf(w, 240)
            }
        } else if (compressScale == appContext.getString(R.string.compress_p320)) {
            wh = if (mediaInfo.width <= mediaInfo.height) {
                val w = 320
                var h = (mediaInfo.height.toFloat() * w / mediaInfo.width).roundToInt()
                h -= h % 8
                intArrayOf(w, h)
            } else {
                var w = (mediaInfo.width.toFloat() * 320 / mediaInfo.height).roundToInt()
                w -= w % 8
                intArrayOf(w, 320)
            }
        } else if (compressScale == appContext.getString(R.string.compress_p480)) {
            wh = if (mediaInfo.width <= mediaInfo.height) {
                val w = 480
                var h = (mediaInfo.height.toFloat() * w / mediaInfo.width).roundToInt()
                h -= h % 8
                intArrayOf(w, h)
            } else {
                var w = (mediaInfo.width.toFloat() * 480 / mediaInfo.height).roundToInt()
                w -= w % 8
                intArrayOf(w, 480)
            }
        } else if (compressScale == appContext.getString(R.string.compress_p720)) {
            // Here a square source falls into the else side instead, which gives the same 720x720.
            if (mediaInfo.width > mediaInfo.height) {
                // When width times height equals this fixed product, the short side is overwritten
                // with 1080 before scaling, which changes the shared mediaInfo.
                if (mediaInfo.width * mediaInfo.height == 2088960) {
                    mediaInfo.height = 1080
                }
                var w = (mediaInfo.width.toFloat() * 720 / mediaInfo.height).roundToInt()
                w -= w % 8
                wh = intArrayOf(w, 720)
            } else {
                if (mediaInfo.width * mediaInfo.height == 2088960) {
                    mediaInfo.width = 1080
                }
                var h = (mediaInfo.height.toFloat() * 720 / mediaInfo.width).roundToInt()
                h -= h % 8
                wh = intArrayOf(720, h)
            }
        } else if (compressScale == appContext.getString(R.string.compress_p1080)) {
            wh = if (mediaInfo.width <= mediaInfo.height) {
                val w = 1080
                var h = (mediaInfo.height.toFloat() * w / mediaInfo.width).roundToInt()
                h -= h % 8
                intArrayOf(w, h)
            } else {
                var w = (mediaInfo.width.toFloat() * 1080 / mediaInfo.height).roundToInt()
                w -= w % 8
                intArrayOf(w, 1080)
            }
        } else {
            wh = intArrayOf(0, 0)
        }
        // The field keeps referring to this released helper until the next load.
        mediaInfo.release()
        return wh
    }
}
