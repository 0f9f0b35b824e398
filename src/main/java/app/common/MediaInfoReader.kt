/*
 * Builds a VideoFileData record for a file on disk: name, size, path, last-modified time, a
 * formatted date, its MIME type and, when asked, a playback duration in milliseconds. Video
 * durations and most audio durations come from MediaMetadataRetriever; audio on devices whose
 * manufacturer is "vivo" uses MediaPlayer instead. Both readers return 0 when nothing usable is
 * read and release their native object in finally.
 */
package app.common

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Build
import android.util.Log
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MediaInfoReader {

    private val TAG = MediaInfoReader::class.java.simpleName

    //使用MediaPlayer获取视频和音频时长
    private fun getDurationByPlayer(path: String?): Long {
        // Only IOException is caught here; other failures propagate to createFileData's catch,
        // which leaves the duration unset.
        var duration = 0L
        if (path.isNullOrEmpty()) {
            return duration
        }
        val mMediaPlayer = MediaPlayer()
        try {
            mMediaPlayer.setDataSource(path)
            mMediaPlayer.prepare()
            duration = mMediaPlayer.duration.toLong()
        } catch (e: IOException) {
            Log.i(TAG, e.toString())
        } finally {
            mMediaPlayer.stop()
            mMediaPlayer.reset()
            mMediaPlayer.release()
        }

        return duration
    }

    //使用Retriever获取视频和音频时长
    private fun getDurationByRetriever(mdPath: String): Long {
        var duration = 0L
        var retr: MediaMetadataRetriever? = null
        try {
            retr = MediaMetadataRetriever()
            retr.setDataSource(mdPath)
            // The duration metadata is text in milliseconds; blank or absent leaves 0, and
            // non-numeric text throws NumberFormatException, caught below.
            val time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (!time.isNullOrBlank()) {
                duration = time.toLong()
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        } finally {
            // retr is null here only if the constructor itself threw.
            retr?.release()
        }
        return duration
    }

    fun createFileData(file: File, setMediaDuration: Boolean): VideoFileData {
        val fileData = VideoFileData()
        fileData.also {
            it.name = file.name
            it.size = file.length()
            it.path = file.path
            it.lastModified = file.lastModified()
            // Month/day/year and 24-hour time separated by two spaces.
            val sdf = SimpleDateFormat("MM/dd/yyyy  HH:mm", Locale.CHINA)
            it.date = sdf.format(Date(file.lastModified()))
            try {
                // If the MIME lookup throws, type and duration keep their defaults; a type
                // starting with neither "video" nor "audio" gets no duration.
                it.type = MediaStoreHelper.getMimeType(file.name)
                if (setMediaDuration) {
                    when {
                        it.type.startsWith("video") -> it.duration = getDurationByRetriever(file.path)
                        it.type.startsWith("audio") -> {
                            // vivo 机型改用 MediaPlayer 获取音频时长
                            it.duration = if ("vivo" == Build.MANUFACTURER) {
                                getDurationByPlayer(file.path)
                            } else {
                                getDurationByRetriever(file.path)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
            // Set after the try, so videoId holds the path even when the type or duration lookup
            // failed.
            it.videoId = file.path
        }
        return fileData
    }

}
