package app.media.loader

import android.content.Context
import android.text.TextUtils
import app.common.AppPreferences
import app.common.FileHelper
import app.common.FileProviderHelper
import app.common.MediaStoreHelper
import app.video.VideoItem
import app.video.VideoManager
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle
import enjoy.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object MaterialFileManager {

    /**
     * Check if a material with the given path and type exists in the DB.
     *
     * @return true if the material record exists in DB
     */
    suspend fun isFileValid(context: Context?, path: String?, type: Int): Boolean {
        return withContext(Dispatchers.IO) {
            context != null && !path.isNullOrBlank() &&
                VideoManager.getInstance(context).getVideoByNewName(path, type) != null
        }
    }

    /**
     * If the material's file (content:// URIs resolved) is missing on disk,
     * delete its DB record.
     *
     * @return false if the record was deleted, true otherwise
     */
    suspend fun deleteMissingFile(context: Context?, info: VideoItem?, type: Int): Boolean {
        return withContext(Dispatchers.IO) {
            if (context != null && info != null) {
                val filePath = if (!TextUtils.isEmpty(info.filePath) && info.filePath.startsWith("content")) {
                    FileProviderHelper.getRealFilePath(context, info.filePath)
                } else {
                    info.filePath
                }

                if (filePath.isNullOrBlank()) {
                    Logger.debug("----------------------------111-----删除不存在的文件-----:" + info.videoName)
                    // The result is inverted, so false means the record was removed. If the delete
                    // fails, the entry is reported as still present and is kept.
                    return@withContext !VideoManager.getInstance(context).deleteVideo(info, type)
                }

                val file = File(filePath)
                if (!file.exists()) {
                    Logger.debug("----------------------------111-----删除不存在的文件-----:" + info.videoName)
                    return@withContext !VideoManager.getInstance(context).deleteVideo(info, type)
                }

                return@withContext true
            }
            // A null context or info leaves the database untouched and reports the material as
            // present.
            return@withContext true
        }
    }

    /**
     * Delete multiple files — DB record + filesystem + media scanner.
     */
    suspend fun deleteFiles(context: Context?, files: List<VideoItem>?, type: Int): Boolean {
        return withContext(Dispatchers.IO) {
            if (context != null && files != null && !files.isEmpty()) {
                // All records go in one call before any file is removed. The result is true
                // whatever each file delete does.
                VideoManager.getInstance(context).deleteVideos(files, type)
                for (info in files) {
                    MediaStoreHelper.deleteFile(info.filePath)
                    SingleMediaScanner(context, File(info.filePath))
                }
                return@withContext true
            }
            return@withContext false
        }
    }

    /**
     * Delete a single material — DB record + filesystem + media scanner.
     *
     * @return true if deletion succeeded
     */
    suspend fun deleteMaterial(context: Context?, info: VideoItem?, type: Int): Boolean {
        return withContext(Dispatchers.IO) {
            if (context != null && info != null) {
                // The database record is removed first. The file and the media scan are touched
                // only when that delete succeeds, so a failed delete leaves both in place.
                val deleted = VideoManager.getInstance(context).deleteVideo(info, type)
                if (deleted) {
                    MediaStoreHelper.deleteFile(info.filePath)
                    SingleMediaScanner(context, File(info.filePath))
                }
                return@withContext deleted
            }
            return@withContext false
        }
    }

    /**
     * Resolve the actual file path for a material (handle content:// URIs).
     *
     * @return the resolved file path, or null if invalid
     */
    suspend fun resolveFilePath(context: Context?, info: VideoItem?): String? {
        return withContext(Dispatchers.IO) {
            if (context != null && info != null) {
                if (!TextUtils.isEmpty(info.filePath) && info.filePath.startsWith("content")) {
                    FileProviderHelper.getRealFilePath(context, info.filePath)
                } else {
                    info.filePath
                }
            } else {
                null
            }
        }
    }

    /**
     * Load valid materials from the DB (filters out entries with missing files).
     *
     * @return list of valid VideoItem entries (may be empty)
     */
    suspend fun loadMaterials(context: Context?, type: Int): List<VideoItem> {
        return withContext(Dispatchers.IO) {
            val result = ArrayList<VideoItem>()
            if (context != null) {
                val list = VideoManager.getInstance(context).getAllVideos(type)
                if (list != null) {
                    for (materielItem in list) {
                        // This filter also deletes the database records of missing files as a side
                        // effect.
                        if (deleteMissingFile(context, materielItem, type)) {
                            result.add(materielItem)
                        }
                    }
                }
            }

            val isShowAd = !AppPreferences.getGooglePlaySubRemoveWaterMarkAndAds(context) &&
                !AppPreferences.getGooglePlaySub(context)
            if (isShowAd) {
                // An ad entry is inserted only when the ad is loaded and at least one real
                // material exists.
                if (MyStudioAdHandle.getInstance().isLoaded() && result.size >= 1) {
                    val random = if (result.size <= 3) result.size else 4
                    // The position is in the range 1 to min(size, 4), so the first item always
                    // stays a real material. For example, 2 items give position 1 or 2, and 10
                    // items give position 1 to 4.
                    val position = (Math.random() * random).toInt() + 1
                    // The entry has only adType set, so callers must check adType before reading
                    // file fields.
                    val info = VideoItem()
                    info.adType = 1
                    result.add(position, info)
                }
            }
            return@withContext result
        }
    }

    /**
     * Rename a material video file on disk, update its DB record with the
     * new name and trigger a media scan.
     *
     * @return true if renamed successfully
     */
    suspend fun renameMaterial(context: Context?, newName: String?, info: VideoItem?, type: Int): Boolean {
        return withContext(Dispatchers.IO) {
            if (context != null && !newName.isNullOrBlank() && info != null) {
                // The extension comes from the old videoName, not from filePath, so the new name
                // keeps the old suffix.
                val suffixName = FileHelper.getFileExtension(info.videoName)
                val newVideoName = "$newName.$suffixName"
                val newFilePath = MediaStoreHelper.renameMediaFile(context, info.filePath, newVideoName)
                if (!TextUtils.isEmpty(newFilePath)) {
                    // The in-memory info is changed before the database update. If updateMaterial
                    // fails, the object still holds the new name and path.
                    info.filePath = newFilePath
                    info.videoName = newVideoName
                    info.isShowName = 1
                    info.newName = newName
                    val renamed = VideoManager.getInstance(context).updateVideo(info, type)
                    if (renamed) {
                        SingleMediaScanner(context, File(newFilePath))
                    }
                    return@withContext renamed
                }
            }
            return@withContext false
        }
    }
}
