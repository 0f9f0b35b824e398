/*
 * Answers questions about media files for the editor: duration and dimensions come from the media
 * helpers. Format checks go purely by the lowercased file extension, and a size limit and a
 * camera-folder rule come from EditorConfig.
 */
package com.obsavel.libenjoyvideoeditor.util

import android.os.Build
import android.os.Environment

import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager

import hl.productor.aveditor.MediaSourceInfo

import java.util.Locale

import render.EditorConfig

object MediaInfoUtil {
    //获取媒体时长，返回ms
    fun getMediaDuration(path: String): Int {
        return MediaSourceInfo.getMediaSourceDurationMs(path)
    }

    //获取宽度等媒体信息
    fun getMediaInfoHelper(path: String): MediaInfoHelper {
        val mediaInfo: MediaInfoHelper =
            Tools.getMediaInfoHelper(path)
        return mediaInfo
    }

    /**
     * Wider than isSupImageFormat because it also accepts heif, heic and gif; as in each extension
     * check here, a null path gives false.
     */
    fun isPictureType(srcPath: String?): Boolean {
        if (srcPath == null) return false
        val endInclude = (srcPath.lowercase(Locale.ROOT).endsWith(".bmp") || srcPath.lowercase(Locale.ROOT)
            .endsWith(".png") || srcPath.lowercase(Locale.ROOT).endsWith(".jpg") || srcPath.lowercase(Locale.ROOT)
            .endsWith(".jpeg") || srcPath.lowercase(Locale.ROOT).endsWith(
            ".heif"
        ) || srcPath.lowercase(Locale.ROOT).endsWith(".heic") || srcPath.lowercase(Locale.ROOT).endsWith(".gif"))
        return endInclude
    }

    fun isSupImageFormat(srcPath: String?): Boolean {
        if (srcPath == null) return false
        val endInclude = (srcPath.lowercase(Locale.ROOT).endsWith(".bmp") || srcPath.lowercase(Locale.ROOT)
            .endsWith(".png") || srcPath.lowercase(Locale.ROOT).endsWith(".jpg") || srcPath.lowercase(Locale.ROOT)
            .endsWith(".jpeg"))
        return endInclude
    }

    fun isSupVideoFormat(srcPath: String?): Boolean {
        if (srcPath == null) return false
        val endInclude = (srcPath.lowercase(Locale.ROOT).endsWith(".mp4") || srcPath.lowercase(Locale.ROOT)
            .endsWith(".3gp") || srcPath.lowercase(Locale.ROOT).endsWith(".m4v") || srcPath.lowercase(Locale.ROOT)
            .endsWith(".mov") || srcPath.lowercase(Locale.ROOT).endsWith(".avi"))
        return endInclude
    }

    fun isSupMediaFormat(srcPath: String?): Boolean {
        return isSupVideoFormat(srcPath) || isSupImageFormat(srcPath)
    }

    fun isSupVideoSize(srcPath: String?): Boolean {
        if (srcPath == null) return false
        val input =
            getMediaInfoHelper(srcPath)
        // Compares the pixel count with the product of EditorConfig.maxTextureSize and
        // bitrateKbps. For example, 1920x1080 is 2073600 pixels and passes only if that product is
        // at least as large.
        return (input.width * input.height) <= EditorConfig.maxTextureSize * EditorConfig.bitrateKbps
    }

    fun isSupportVideoEnFormat(srcPath: String?, mediaInfo: MediaInfoHelper): Boolean {
        if (srcPath == null) return false

        // When watermarkSeedB is 0, only files under a Camera folder pass; for any other value,
        // every non-null path passes.
        if (EditorConfig.watermarkSeedB == 0) {
            var cameraPath = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val outPath = EnFileManager.getVideoOutPutPath()
                // On Android 10 and later, the Camera folder sits beside the output directory, so
                // an output path of /sdcard/DCIM/Out becomes /sdcard/DCIM/Camera/.
                cameraPath = EnFileManager.getVideoOutPutPath().substring(
                    0,
                    outPath.lastIndexOf("/")
                ) + "/Camera/"
            } else {
                // Older versions use the Camera folder inside the public DCIM directory instead.
                cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera/"
            }
            // This is a plain, case-sensitive prefix match against a path ending in a separator.
            return srcPath.startsWith(cameraPath)
        }
        return true
    }
}
