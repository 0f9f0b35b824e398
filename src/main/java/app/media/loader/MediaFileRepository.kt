/*
 * Records a local media file: it is inserted through MediaStoreHelper and saved as a VideoItem,
 * and importFile returns the path that was stored. On the IO dispatcher it reads the duration,
 * inserts the file, and builds an item with formatted size, duration, name and import time. It
 * triggers a scanner when the insert gives a path, then saves the item through VideoManager. A
 * null context skips all of this and returns null.
 */
package app.media.loader

import android.content.Context
import app.common.FileHelper
import app.common.FileProviderHelper
import app.common.FileType
import app.common.MediaStoreHelper
import app.common.StoragePaths
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import com.obsavel.videoeditor.VideoEditorApplication
import app.video.VideoItem
import app.video.VideoManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MediaFileRepository {

    suspend fun importFile(
        context: Context?,
        filePath: String,
        isShowName: Boolean,
        indexImport: Int,
        issimage: Boolean
    ): String? {
        // This is written inside the withContext lambda and read after it finishes. It stays null
        // when context is null.
        var path: String? = null
        withContext(Dispatchers.IO) {
            var showName = 0
            context?.let {
                if (isShowName) {
                    showName = 1
                } else {
                    showName = 0
                }
                val indexTime1: Long
                var videoDuration1: Int
                var fileSize: String?
                val tmpFileType: FileType =
                    if (issimage) {
                        FileType.FILE_TYPE_AUDIO
                    } else {
                        FileType.FILE_TYPE_VIDEO
                    }
                var mediaInfoHelper = MediaInfoUtil.getMediaInfoHelper(filePath)
                videoDuration1 = mediaInfoHelper.getDurationMs()
                indexTime1 = System.currentTimeMillis()
                val tmpShowNameStr: String = StoragePaths.getAppName()
                path =
                    MediaStoreHelper.insertMediaFile(context, filePath, tmpShowNameStr, tmpFileType)
                val videoDurationStr: String = SystemUtility.getTimeMinSecFormt(videoDuration1)
                // The second argument is 1 shl 30, which is 1073741824.
                fileSize = FileHelper.formatSize(FileHelper.getFileLength(filePath), (1 shl 30).toLong())
                val videoItem = VideoItem()
                videoItem.filePath = filePath
                videoItem.fileSize = fileSize
                // The file's name: for "/a/b.mp4" it is "b.mp4".
                videoItem.videoName = filePath.substring(filePath.lastIndexOf("/") + 1)
                videoItem.showTime = indexTime1
                videoItem.videoDuration = videoDurationStr
                videoItem.isShowName = showName
                // When indexImport is nonzero, the name is cut before its first "(", so
                // "clip(2).mp4" becomes "clip". If there is no "(", indexOf gives -1 and substring
                // throws StringIndexOutOfBoundsException.
                if (0 == indexImport) {
                    videoItem.newName = FileHelper.getNewName(videoItem.videoName)
                } else {
                    videoItem.newName =
                        videoItem.videoName.substring(0, videoItem.videoName.indexOf("("))
                }
                // When the insert returns null, filePath keeps the original path and no scanner is
                // created.
                if (null != path) {
                    videoItem.filePath = path
                    // path is a var captured by the lambda, so the compiler cannot smart-cast it
                    // after the null check, hence the !!.
                    val vDatasource = FileProviderHelper.getRealFilePath(
                        VideoEditorApplication.getInstance(),
                        path!!
                    )
                    SingleMediaScanner(VideoEditorApplication.getInstance(), java.io.File(vDatasource))
                }
                videoItem.ordinal = indexImport
                if (issimage) {
                    VideoManager.getInstance(context).insertVideo(videoItem, 1)
                } else {
                    VideoManager.getInstance(context).insertVideo(videoItem, 0)
                }
                // The result is the inserted path, or the original filePath when the insert
                // returned null.
                path = videoItem.filePath
            }
        }
        return path
    }
}
