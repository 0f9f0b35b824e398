/*
 * Maps media files to content URIs and reads their rows back into VideoFileData records through
 * the platform MediaStore. A path lookup queries the audio, image or video table for a row whose
 * data column matches, inserts a row when none does, and falls back to a FileProvider URI;
 * getUriForPath chooses the table from the file extension. The list readers and the single-item
 * reader fill records through buildRow and readMediaInfo, and call getWidthHeightDuration to read
 * the file itself when width, height or duration comes back as 0. insertMediaFile copies a file
 * into shared DCIM or Music storage, while renameMediaFile and deleteFile work on content URIs or
 * plain files depending on the scheme and platform version.
 */
package app.common

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import enjoy.log.Logger
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Holds no state of its own; each call works from the context it is given or from the
 * VideoEditorApplication instance.
 */
object MediaStoreHelper {

    private fun getAudioUri(context: Context, file: File?): Uri? {
        if (file == null || TextUtils.isEmpty(file.absolutePath)) return null
        val path = file.absolutePath
        val contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val cursor = context.contentResolver.query(
            contentUri, arrayOf(MediaStore.Audio.Media._ID), "_data=?", arrayOf(path), null
        )
        var uri: Uri? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // intOf yields 0 when the _ID column is missing from the cursor, so the built URI
                // would then end in 0.
                val id = cursor.intOf(MediaStore.Audio.Media._ID)
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), "" + id)
            }
            cursor.close()
        }
        if (uri == null) {
            try {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, path)
                uri = context.contentResolver.insert(contentUri, values)
            } catch (e: Exception) {
                Logger.error(e.toString())
                val message = e.message
                // a 3gpp file is registered in the video table instead
                if (!TextUtils.isEmpty(message) && message!!.contains("video/3gpp")) {
                    uri = getVideoUri(context, file)
                }
            }
        }
        // Reached only with a non-null file, because a null file returned at the top.
        return uri ?: FileProvider.getUriForFile(
            context, ShareUtil.getPackageName(context) + ".fileprovider", file
        )
    }

    /**
     * Uses the same lookup, insert and FileProvider order as getAudioUri, but against the images
     * table. Exceptions from the query or insert are not caught here and reach the caller. A null
     * file or empty path returns null.
     */
    private fun getImageUri(context: Context, file: File?): Uri? {
        var uri: Uri? = null
        if (file != null && !TextUtils.isEmpty(file.absolutePath)) {
            val path = file.absolutePath
            val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val cursor = context.contentResolver.query(
                contentUri, arrayOf(MediaStore.Images.Media._ID), "_data=? ", arrayOf(path), null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val id = cursor.intOf(MediaStore.Images.Media._ID)
                    uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id)
                }
                cursor.close()
            }
            if (uri == null) {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, path)
                uri = context.contentResolver.insert(contentUri, values)
            }
            if (uri == null) {
                uri = FileProvider.getUriForFile(
                    context, ShareUtil.getPackageName(context) + ".fileprovider", file
                )
            }
        }
        return uri
    }

    /**
     * Uses the same lookup, insert and FileProvider order against the video table. getAudioUri
     * also calls it when an audio insert fails with a video/3gpp message.
     */
    private fun getVideoUri(context: Context, file: File?): Uri? {
        var uri: Uri? = null
        if (file != null && !TextUtils.isEmpty(file.absolutePath)) {
            val path = file.absolutePath
            val contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val cursor = context.contentResolver.query(
                contentUri, arrayOf(MediaStore.Video.Media._ID), "_data=?", arrayOf(path), null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val id = cursor.intOf(MediaStore.Video.Media._ID)
                    uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id)
                }
                cursor.close()
            }
            if (uri == null) {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, path)
                uri = context.contentResolver.insert(contentUri, values)
            }
            if (uri == null) {
                uri = FileProvider.getUriForFile(
                    context, ShareUtil.getPackageName(context) + ".fileprovider", file
                )
            }
        }
        return uri
    }

    /**
     * Runs one query over a whole table, with all columns and an optional selection, and turns
     * each row into a VideoFileData through buildRow. type is passed on as buildRow's tag: 1 for
     * video, 2 for image, 3 for audio. Returns null when the context or cursor is null or the
     * cursor has no rows. Returns an empty list when rows exist but buildRow rejects all of them.
     */
    private fun queryMediaList(
        mContext: Context?,
        uri: Uri,
        selection: String?,
        type: Int
    ): ArrayList<VideoFileData>? {
        // No sort order is passed, so rows arrive in whatever order the provider returns them.
        val cursor = mContext?.contentResolver?.query(uri, null, selection, null, null)
        var result: ArrayList<VideoFileData>? = null
        try {
            if (cursor != null && cursor.moveToFirst()) {
                val out = ArrayList<VideoFileData>()
                // The list is published before the loop, so if moveToNext throws, the outer catch
                // still returns the rows gathered so far.
                result = out
                do {
                    try {
                        // A row whose build throws is skipped on its own, so one bad row does not
                        // end the scan.
                        buildRow(cursor, uri, type)?.let { out.add(it) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return result
    }

    /**
     * Reads the single row behind a content URI into a VideoFileData. Returns null when the
     * context or URI is null, when the row has no data path, or when the file at that path no
     * longer exists. Errors from the query or from reading the row are logged and also give null.
     */
    private fun getMediaInfo(
        mContext: Context?,
        data: Uri?,
        getVideoDuration: Boolean
    ): VideoFileData? {
        if (mContext == null) {
            return null
        }
        if (data == null) {
            return null
        }
        val cursor = mContext.contentResolver.query(
            data, null, null, null, null
        )
        var result: VideoFileData?
        result = null
        try {
            if (cursor!!.moveToFirst()) {
                val realPath = cursor.stringOf(MediaStore.Images.Media.DATA)
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed on this path too.
                if (realPath.isNullOrBlank() || !File(realPath).exists()) return null
                result = readMediaInfo(cursor, data, realPath, getVideoDuration)
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        Logger.error("-----------------------------getMediaInfo---VideoFileData--------:$result")
        return result
    }

    // Returns [width, height, duration]; a width that cannot be read is stored as 0
    private fun getWidthHeightDuration(path: String?, isImage: Boolean): List<Long> {
        // An empty list comes back for a null or blank path, or when probing throws early. A
        // missing width, height or duration is stored as 0.
        val list = ArrayList<Long>()
        if (path != null) {
            try {
                if (!path.isBlank()) {
                    // The retriever gets a URI from getUriForPath rather than the raw path, and
                    // that lookup may insert a MediaStore row for a file not yet registered.
                    val uri = getUriForPath(VideoEditorApplication.getInstance(), path)
                    var width: String?
                    var height: String?
                    val duration: String?
                    if (!isImage) {
                        val retriever = MediaMetadataRetriever()
                        // If setDataSource throws, the outer catch returns the list still empty.
                        retriever.setDataSource(VideoEditorApplication.getInstance(), uri)
                        width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                        height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        if (rotation != null) {
                            try {
                                if (!rotation.isBlank()) {
                                    // A non-numeric rotation throws here; the inner catch logs it
                                    // and leaves width and height unswapped.
                                    val degrees = rotation.toInt()
                                    // a rotated video reports width and height swapped
                                    if (abs(degrees) == 90 || abs(degrees) == 270) {
                                        Logger.error(
                                            "-----------------------------getMediaInfoList---getVideoWidthAndHeightAndDuration--------:"
                                                    + rotation + "---" + path
                                        )
                                        // For example, a 1920x1080 recording with rotation 90 ends
                                        // with width 1080 and height 1920.
                                        val swapped = height
                                        height = width
                                        width = swapped
                                    }
                                }
                            } catch (e: Exception) {
                                Logger.error("-----$e")
                            }
                        }
                        retriever.release()
                    } else {
                        // The EXIF ImageWidth and ImageLength tags are read first and default to 0
                        // when absent. A 0 in either one sends the image to a bounds-only decode.
                        val exif = android.media.ExifInterface(path)
                        width = exif.getAttributeInt("ImageWidth", 0).toString()
                        height = exif.getAttributeInt("ImageLength", 0).toString()
                        duration = null
                        if (width.toLong() == 0L || height.toLong() == 0L) {
                            val options = BitmapFactory.Options()
                            // Bounds-only decoding fills outWidth and outHeight without allocating
                            // pixels. If decoding fails, those fields hold -1, and that value is
                            // stored as it is.
                            options.inJustDecodeBounds = true
                            EnjoyBitmapFactory.decodeFile(path, options)
                            width = options.outWidth.toString()
                            height = options.outHeight.toString()
                        }
                    }
                    // toLong throws on a non-numeric string, and the outer catch then returns only
                    // what was already added. Callers can therefore get one or two entries instead
                    // of three, which is why they check the size.
                    if (width != null && !width.isBlank()) {
                        list.add(width.toLong())
                    } else {
                        list.add(0L)
                    }
                    if (height != null && !height.isBlank()) {
                        list.add(height.toLong())
                    } else {
                        list.add(0L)
                    }
                    if (duration != null && !duration.isBlank()) {
                        list.add(duration.toLong())
                    } else {
                        list.add(0L)
                    }
                }
            } catch (e: Exception) {
                Logger.error(e.toString())
            }
        }
        return list
    }

    /**
     * Parses a content URI string after stripping a trailing file extension. Null or blank input,
     * or a parse error, gives null.
     */
    private fun parseContentUri(uriString: String?): Uri? {
        if (uriString != null && !uriString.isBlank()) {
            try {
                return Uri.parse(removeContentSuffix(uriString))
            } catch (e: Exception) {
                Logger.error(e.toString())
            }
        }
        return null
    }

    // Drops a file extension appended to a content URI
    private fun removeContentSuffix(uriString: String): String {
        var result = uriString
        if (!TextUtils.isEmpty(uriString) && uriString.startsWith("content://")) {
            val dotIndex = uriString.lastIndexOf('.')
            if (dotIndex > -1 && dotIndex > uriString.lastIndexOf('/') && dotIndex < uriString.length) {
                result = uriString.substring(0, dotIndex)
            }
        }
        return result
    }

    /**
     * Builds a VideoFileData for a path or content string. Content strings go through a URI from
     * FileProviderHelper.getUriForPath and then getMediaInfo, and so does every string on Android
     * 10 and later. On older platforms, a plain path to an existing file is read by
     * MediaInfoReader.createFileData. Null or blank data, a null context, a missing file or an
     * exception gives null.
     */
    fun getMediaFileInfo(
        mContext: Context?,
        data: String?,
        getVideoDuration: Boolean
    ): VideoFileData? {
        var fd: VideoFileData? = null
        if (data.isNullOrBlank() || mContext == null) return null
        try {
            if (data.startsWith("content") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val uri = FileProviderHelper.getUriForPath(mContext, data)
                if (uri != null) {
                    fd = getMediaInfo(mContext, uri, getVideoDuration)
                }
            } else {
                if (File(data).exists()) fd = MediaInfoReader.createFileData(File(data), getVideoDuration)
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        }
        return fd
    }

    /**
     * Lists rows of the external video table whose files exist, built with tag 1 (video).
     */
    fun getVideoList(
        mContext: Context?
    ): ArrayList<VideoFileData>? {
        val MEDIA_TYPES = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        return queryMediaList(
            mContext,
            MEDIA_TYPES,
            null, 1
        )
    }

    /**
     * Lists rows of the external images table with tag 2, so images smaller than 50 pixels on
     * either side are left out.
     */
    fun getImageList(
        mContext: Context?
    ): ArrayList<VideoFileData>? {
        val MEDIA_TYPES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return queryMediaList(
            mContext,
            MEDIA_TYPES,
            null, 2
        )
    }

    fun getAudioList(
        mContext: Context?
    ): ArrayList<VideoFileData>? {
        val MEDIA_TYPES: Uri =
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        ///只查询音频文件
        val selection =
            MediaStore.Files.FileColumns.DATA + " LIKE  '%.aac'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.ac3'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.aiff'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.amr'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.ape'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.au'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.m4a'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.ogg'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.vqf'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.wma'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.flac'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE  '%.mp3'"
        // The selection ORs twelve LIKE patterns on the data column, so only rows whose path ends
        // in one of those extensions are returned. The match is on the path text, not on the MIME
        // type.
        return queryMediaList(
            mContext,
            MEDIA_TYPES,
            selection, 3
        )
    }

    /**
     * Returns the length in bytes for a plain path or a content string; a content string is first
     * mapped to a filesystem path by FileProviderHelper.getRealFilePath. Null or blank input, or a
     * content string with no real path, gives 0.
     */
    fun getFileSize(filePath: String?): Long {
        var fileSize: Long = 0
        if (filePath.isNullOrBlank()) return fileSize
        if (filePath.startsWith("content")) {
            val realPath =
                FileProviderHelper.getRealFilePath(VideoEditorApplication.getInstance(), filePath)
            if (!realPath.isNullOrBlank()) {
                fileSize = FileHelper.getFileLength(realPath)
            }
        } else {
            fileSize = FileHelper.getFileLength(filePath)
        }
        return fileSize
    }

    /**
     * Takes the second element of FileHelper.splitFileName as the extension and looks it up in
     * MimeTypeMap. A null path or an unknown extension gives an empty string, never null.
     */
    fun getMimeType(filePath: String?): String {
        val mimeTypeFromExtension = if (filePath != null) {
            val extension = FileHelper.splitFileName(File(filePath).name)[1]
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else {
            null
        }
        return mimeTypeFromExtension ?: ""
    }

    /**
     * Deletes through the content resolver when the string is a content URI or the platform is
     * Android 10 or later, and counts it a success only when at least one row is removed.
     * Otherwise it deletes an existing regular file directly. Empty input, a missing file, or a
     * null URI or resolver returns false; exceptions are logged and also return false.
     */
    fun deleteFile(mFile: String): Boolean {
        var isDelete = false
        try {
            if (!TextUtils.isEmpty(mFile)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || mFile.startsWith("content")){
                    val uri = FileProviderHelper.getUriForPath(VideoEditorApplication.getInstance(),mFile)
                    val cr = VideoEditorApplication.getInstance()?.contentResolver
                    isDelete = if (null != uri && null != cr) (cr.delete(
                        uri,
                        null,
                        null
                    ) > 0) else false

                }else{
                    val f = File(mFile)
                    if (f.exists() && f.isFile) {
                        isDelete = f.delete()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        }

        return isDelete
    }

    /**
     * Fills a VideoFileData from the current row of a single-item cursor. Columns missing from the
     * cursor read as 0 or empty, and a blank name or zero size falls back to the file name or the
     * on-disk length. Width, height and duration are completed by reading the file only when
     * getVideoDuration is true. Otherwise width and height stay as the cursor gave them and
     * duration is never set.
     */
    private fun readMediaInfo(
        cursor: Cursor,
        data: Uri,
        realPath: String,
        getVideoDuration: Boolean
    ): VideoFileData {
        val id = cursor.intOf(MediaStore.Images.Media._ID)
        val name = cursor.stringOf(MediaStore.Images.Media.DISPLAY_NAME, "")!!
        val size = cursor.longOf(MediaStore.Images.Media.SIZE)
        val date = cursor.longOf(MediaStore.Images.Media.DATE_MODIFIED)
        val fd = VideoFileData()
        try {
            fd.uri = data
            fd.path = realPath
            fd.videoId = id.toString()
            fd.name = if (name.isNotBlank()) name else FileHelper.getFileName(realPath)
            fd.size = if (size == 0L) getFileSize(realPath) else size
            fd.lastModified = date
            // A DATE_MODIFIED value of exactly 10 digits is taken as seconds and multiplied by
            // 1000; for example, 1600000000 becomes 1600000000000 ms. Any other length is used as
            // milliseconds. The pattern puts two spaces between the date and the time.
            fd.date =
                SimpleDateFormat("MM/dd/yyyy  HH:mm", Locale.getDefault()).format(
                    Date(if (date.toString().length == 10) date * 1000 else date)
                )
            // The MIME type comes from the extension in the display name, not from the MediaStore
            // mime column.
            if (!TextUtils.isEmpty(fd.name)) fd.type = getMimeType(fd.name)
            var resolution = 0L
            var height = 0L
            try {
                resolution = cursor.longOf(MediaStore.Video.VideoColumns.WIDTH)
                height = cursor.longOf(MediaStore.Video.VideoColumns.HEIGHT)
            } catch (e: Exception) {
                // width and height stay 0 when the columns cannot be read
            }
            fd.width = resolution
            fd.height = height
            if (getVideoDuration) {
                val fileName = fd.name
                if (fileName != null) {
                    // Whether the item is an image is decided from the file name through
                    // MediaFileTypes.isImageFile, not from the table the URI belongs to.
                    val isImage = MediaFileTypes.isImageFile(fileName)
                    if (!isImage) {
                        // getColumnIndexOrThrow throws when the cursor has no duration column. The
                        // outer catch then returns fd with the fields set up to this point.
                        var duration = cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                        )
                        fd.duration = duration.toLong()
                        // Any zero among width, height and duration triggers a read of the file.
                        // Probed width and height replace the cursor values whenever at least two
                        // entries come back, but duration is replaced only if the cursor's
                        // duration was 0. For example, cursor 0x0 with 8000 ms and probe
                        // [1920,1080,7990] give 1920x1080 and 8000 ms.
                        if (resolution == 0L || height == 0L || duration == 0L) {
                            val videoSize = getWidthHeightDuration(realPath, isImage)
                            if(videoSize.size >= 2) {
                                fd.width = videoSize[0]
                                fd.height = videoSize[1]
                            }
                            duration = if(duration == 0L && videoSize.size >= 3) videoSize[2] else duration
                            fd.duration = duration
                        }
                    } else {
                        //videoSize[0]宽度,videoSize[1]高度,videoSize[2]时长
                        if (resolution == 0L || height == 0L) {
                            // Images are read from the file only when the cursor lacks a width or
                            // height, and their duration is always set to 0 below.
                            val videoSize = getWidthHeightDuration(realPath, isImage)
                            if (videoSize.size >= 2) {
                                fd.width = videoSize[0]
                                fd.height = videoSize[1]
                            }
                        } else {
                            fd.width = resolution
                            fd.height = height
                        }
                        fd.duration = 0L
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        }
        return fd
    }

    /**
     * Turns the current row of a list query into a VideoFileData, or returns null when the data
     * path is blank, the file is gone, or an image is too small. The tag selects the handling: 1
     * video, 2 image, 3 audio. Any other tag leaves width, height and duration unset.
     */
    private fun buildRow(cursor: Cursor, uri: Uri, tag: Int): VideoFileData? {
        val data = cursor.stringOf(MediaStore.Video.Media.DATA)
        if (data.isNullOrBlank() || !File(data).exists()) return null
        val id = cursor.intOf(MediaStore.Video.Media._ID)
        val name = cursor.stringOf(MediaStore.Video.Media.DISPLAY_NAME, "")!!
        val album = cursor.stringOf(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "")
        val size = cursor.longOf(MediaStore.Video.Media.SIZE)
        val date = cursor.longOf(MediaStore.Video.Media.DATE_MODIFIED)
        val fd = VideoFileData()
        fd.uri = ContentUris.withAppendedId(uri, id.toLong())
        fd.album = album
        fd.path = data
        fd.videoId = id.toString()
        fd.name = if (name.isNotBlank()) name else FileHelper.getFileName(data)
        fd.size = if (size == 0L) getFileSize(data) else size
        fd.lastModified = date
        fd.date =
            SimpleDateFormat("MM/dd/yyyy  HH:mm", Locale.getDefault()).format(Date(date * 1000))
        if (!TextUtils.isEmpty(fd.name)) fd.type = getMimeType(fd.name)
        when (tag) {
            1 -> { //视频
                val resolution = cursor.longOf(MediaStore.Video.VideoColumns.WIDTH)
                val height = cursor.longOf(MediaStore.Video.VideoColumns.HEIGHT)
                fd.width = resolution
                fd.height = height
                var duration = cursor.getLong(
                    cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                )
                fd.duration = duration.toLong()
                // For videos, only a zero duration triggers a read of the file; a zero width or
                // height alongside a known duration is kept. Example: duration 0 and probe
                // [1080,1920,8000] give 1080x1920 and 8000 ms.
                if (duration == 0L) {
                    //width = 1920,height = 1080,time = 8000
                    val videoSize = getWidthHeightDuration(data, false)
                    if(videoSize.size >= 2){
                        fd.width = videoSize[0]
                        fd.height = videoSize[1]
                    }
                    duration = if (duration == 0L && videoSize.size >= 3) videoSize[2] else duration
                    fd.duration = duration
                }
            }
            2 -> { //图片
                var width = cursor.longOf(MediaStore.Video.VideoColumns.WIDTH)
                var height = cursor.longOf(MediaStore.Video.VideoColumns.HEIGHT)
                if (width == 0L || height == 0L) {
                    //width = 1920,height = 1080,time = 8000
                    //videoSize[0]宽度,videoSize[1]高度,videoSize[2]时长
                    val videoSize = getWidthHeightDuration(data, true)
                    if(videoSize.size >= 2) {
                        width = videoSize[0]
                        height = videoSize[1]
                    }
                }
                fd.width = width
                fd.height = height
                // Images under 50 pixels in either dimension are dropped; for example, 40x600
                // returns null. This also drops images whose size could not be found and stayed 0
                // or -1.
                if (width < 50 || height < 50) {
                    Logger.error("---------------------------------图片尺寸不合格-----width:" + width + "----height:" + height + "==path=" + data)
                    return null
                }
                fd.duration = 0L
            }
            3 -> { //音频
                var duration = cursor.getLong(
                    cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                )
                fd.duration = duration.toLong()
                // For audio, only the probed duration is used; the probed width and height are
                // ignored.
                if (duration == 0L) {
                    //width = 1920,height = 1080,time = 8000
                    val videoSize = getWidthHeightDuration(data, false)
                    duration = if (duration == 0L && videoSize.size >= 3) videoSize[2] else duration
                    fd.duration = duration
                }
            }
        }
        return fd
    }

    /**
     * Below Android 7.0 (N) it returns a plain file URI. From N on, it uses the table-specific
     * lookup for video, image and audio, and a FileProvider URI for FILE_TYPE_OTHER. A null
     * context or any other type gives null.
     */
    fun getUriForFileType(
        context: Context?,
        fileTypeEnum: FileType,
        file: File
    ): Uri? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return Uri.fromFile(file)
        return context?.let {
            when (fileTypeEnum) {
                FileType.FILE_TYPE_VIDEO -> getVideoUri(it, file)
                FileType.FILE_TYPE_IMAGE -> getImageUri(it, file)
                FileType.FILE_TYPE_AUDIO -> getAudioUri(it, file)
                FileType.FILE_TYPE_OTHER -> FileProvider.getUriForFile(
                    it, ShareUtil.getPackageName(it) + ".fileprovider", file
                )
                else -> null
            }
        }
    }

    /**
     * Content strings are parsed directly, with any trailing extension stripped. File paths are
     * classified by MediaFileTypes.getMediaType from the extension, where 0 means video, 1 audio,
     * 2 image and anything else other, and then go through getUriForFileType. Null or blank input
     * gives null.
     */
    fun getUriForPath(context: Context?, srcPath: String?): Uri? {
        var uri: Uri?
        uri = null
        if (srcPath.isNullOrBlank()) return uri
        uri = if (srcPath.startsWith("content")) parseContentUri(srcPath) else {
            val mediaType =
                MediaFileTypes.getMediaType(context, MediaFileTypes.getFileExtension(srcPath))
            when (mediaType) {
                0 -> getUriForFileType( // 视频
                    context,
                    FileType.FILE_TYPE_VIDEO, File(srcPath)
                )
                1 // 音频
                -> getUriForFileType(
                    context,
                    FileType.FILE_TYPE_AUDIO, File(srcPath)
                )
                2 -> getUriForFileType( // 图片
                    context,
                    FileType.FILE_TYPE_IMAGE, File(srcPath)
                )
                else -> getUriForFileType(
                    context,
                    FileType.FILE_TYPE_OTHER, File(srcPath)
                )
            }
        }
        return uri
    }

    /**
     * Copies a file into shared media storage and returns the new row's content URI as a string.
     * With no context, the source path is returned unchanged. A null resolver or a failed insert
     * gives null. An IOException during the copy is logged, and the URI of the already inserted
     * row is still returned.
     */
    fun insertMediaFile(context: Context?, filePath: String?, rootPathDir: String, fileTypeEnum: FileType): String? {
        if(context == null){
            Logger.error("----insertMediaPath--------filePath:"+filePath+"---")
            return filePath
        }
        val fileName = FileHelper.getFileName(filePath)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.TITLE, fileName)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis())
        var mimeType = getMimeType(fileName)
        var url: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        var relativePath = Environment.DIRECTORY_DCIM
        when(fileTypeEnum){
            FileType.FILE_TYPE_IMAGE ->{
                url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                relativePath = Environment.DIRECTORY_DCIM
                mimeType = if(!mimeType.isNullOrBlank()) mimeType else "image/*"
            }
            FileType.FILE_TYPE_VIDEO ->{
                url = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                relativePath = Environment.DIRECTORY_DCIM
                mimeType = if(!mimeType.isNullOrBlank()) mimeType else "video/*"
            }
            FileType.FILE_TYPE_AUDIO ->{
                if(!mimeType.isNullOrBlank()){
                    if(mimeType.contains("video")){
                        url = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        relativePath = Environment.DIRECTORY_DCIM
                    }else{
                        url = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        relativePath = Environment.DIRECTORY_MUSIC
                    }
                }else{
                    url = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    relativePath = Environment.DIRECTORY_MUSIC
                    mimeType = "audio/*"
                }
            }
            else -> {
                url = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                relativePath = Environment.DIRECTORY_DCIM
                mimeType = if(!mimeType.isNullOrBlank()) mimeType else "video/*"
            }
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // RELATIVE_PATH exists only from Android 10 on; for example, DCIM with rootPathDir Clips
        // gives DCIM/Clips.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath + File.separator + rootPathDir)
        }
        var insertUri: Uri? = null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    relativePath + File.separator + rootPathDir)
                val mEditorApplication = VideoEditorApplication.getInstance()
                val mContentResolver = mEditorApplication?.contentResolver ?: return null
                // The row is created first, and the bytes are then streamed into the output stream
                // the resolver opens for it.
                insertUri = mContentResolver.insert(url, values)
                if(insertUri == null) return null
                val out = mContentResolver.openOutputStream(insertUri)
                val inputStream: InputStream = BufferedInputStream(FileInputStream(File(filePath)))
                val buf = ByteArray(1024)
                var len: Int = 0
                // Copies through a 1024-byte buffer until read returns -1 at the end of the
                // source; only the bytes read on each pass are written.
                while (inputStream.read(buf).also { len = it } != -1) {
                    out?.write(buf, 0, len)
                }
                //7.关闭输入输出流
                inputStream.close()
                out?.close()
            }else{//在安卓10之前
                // Before Android 10, the destination is an absolute external-storage path such as
                // <external>/DCIM/Clips/a.mp4. That path is stored in the DATA column so the
                // inserted row points at the file written below.
                val dstPath =
                    Environment.getExternalStorageDirectory().absolutePath + File.separator + relativePath + File.separator + rootPathDir + File.separator + fileName
                Logger.info("-----saveFile-11-filePath-:" + dstPath + "---------------------")
                values.put(MediaStore.MediaColumns.DATA, dstPath)
                val mEditorApplication = VideoEditorApplication.getInstance()
                val mContentResolver = mEditorApplication?.contentResolver ?: return null
                insertUri = mContentResolver.insert(url,values)
                if (insertUri == null) return null
                val dstFile = File(dstPath)
                //在保存文件前  需要判断这个文件夹是否存在  \不存在就创建
                if(!dstFile.parentFile.exists()){
                    dstFile.parentFile.mkdirs()//创建父级文件路径
                }
                val out = FileOutputStream(dstFile)
                //6.获取源文件的输入流
                val inputStream: InputStream = BufferedInputStream(FileInputStream(File(filePath)))
                val buf = ByteArray(1024)
                var len: Int = 0
                while (inputStream.read(buf).also { len = it } != -1) {
                    out.write(buf, 0, len)
                }
                //7.关闭输入输出流
                inputStream.close()
                out.close()
            }
        } catch (e: IOException) {
            Logger.error(e.toString())
        }
        return insertUri?.toString()
    }

    /**
     * Renames a media item and returns its new identifier. For content strings, it returns the
     * same URI string when the update changes at least one row. For file paths, it returns the new
     * full path in the same parent folder. Null or blank arguments give null.
     */
    fun renameMediaFile(context: Context?, srcPath: String?, newFileName: String?): String? {
        if (srcPath.isNullOrBlank() || newFileName.isNullOrBlank()) return null
        var newPath: String? = null
        if (srcPath.startsWith("content")) {
            val uri = FileProviderHelper.getUriForPath(context, srcPath)
            if (uri != null) {
                val contentResolver = VideoEditorApplication.getInstance().contentResolver
                var values = ContentValues()
                // On Android 10 and later, the row is first marked pending in its own update. The
                // rename update then clears the flag while setting the names.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1)
                    contentResolver?.update(uri, values, null, null)
                }
                // Cleared so that the pending value of 1 is not sent again with the rename.
                values.clear()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                }
                values.put(MediaStore.MediaColumns.TITLE, newFileName)//标题
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName)//显示名称
                // update returns the number of rows changed, or null when there is no resolver;
                // either 0 or null leaves the result null.
                val i = contentResolver?.update(uri, values, null, null)
                i?.let {
                    if (it > 0) {
                        newPath = uri.toString()
                    }
                }
            }
        } else {
            val newFullPath = FileHelper.getParentPath(srcPath) + File.separator + newFileName
            FileHelper.renameFile(srcPath, newFullPath)
            newPath = newFullPath
        }
        return newPath
    }

}

/**
 * Reads a string column by name and returns the default when the column is not in the cursor. A
 * present column holding SQL NULL still gives null.
 */
private fun Cursor.stringOf(column: String, default: String? = null): String? {
    val index = getColumnIndex(column)
    return if (index >= 0) getString(index) else default
}

/**
 * Returns 0 when the column is absent, so a missing id reads as 0 instead of throwing.
 */
private fun Cursor.intOf(column: String): Int = getColumnIndex(column)
    .takeIf { it >= 0 }
    ?.let { getInt(it) }
    ?: 0

/**
 * Returns 0 when the column is absent. Callers treat a 0 size as unknown and fall back to the file
 * length.
 */
private fun Cursor.longOf(column: String): Long = getColumnIndex(column)
    .takeIf { it >= 0 }
    ?.let { getLong(it) }
    ?: 0L
