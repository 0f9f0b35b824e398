package app.common

import android.content.ContentResolver
import android.content.Context
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

/**
 * FileProvider Uri 构建工具
 */
object FileProviderHelper {
    private val TAG: String = FileProviderHelper::class.java.getSimpleName()

    private fun queryAudioUri(context: Context?, file: File?): Uri? {
        var uri: Uri? = null
        if (file == null || TextUtils.isEmpty(file.getAbsolutePath())) {
            return null
        }
        val selection = MediaStore.Audio.Media.DATA + "=?"
        val EXTERNAL_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val selectionArgs = arrayOf<String>(file.getAbsolutePath())
        val path = selectionArgs[0]
        // The projection reuses Images.Media._ID. Every MediaStore collection names its id column
        // _id, so the read below works for audio and video as well.
        val cursor = context!!.getContentResolver().query(
            EXTERNAL_URI, arrayOf<String>(MediaStore.Images.Media._ID),
            selection, selectionArgs, null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is used when several rows share the path.
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val baseUri = Uri.parse("content://media/external/audio/media")
                uri = Uri.withAppendedPath(baseUri, "" + id)
            }
            cursor.close()
        }
        if (uri == null) {
            // Insert failures are caught here. When the message mentions video/3gpp, the file is
            // resolved through the video lookup instead, and whatever that returns is kept.
            try {
                //content://media/external/*
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, path)
                uri = context.getContentResolver().insert(EXTERNAL_URI, values)
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                if (!TextUtils.isEmpty(e.message)) {
                    if (e.message!!.contains("video/3gpp")) {
                        uri = queryVideoUri(context, file)
                    }
                }
            }
        }
        // Reached when the lookup and the insert both gave null, or when the insert threw for any
        // other reason.
        if (uri == null) {
            uri = FileProvider.getUriForFile(
                context,
                ShareUtil.getPackageName(context) + ".fileprovider", file
            )
        }
        return uri
    }

    /**
     * Runs the same three-stage lookup for images. Here the insert is not wrapped in try, so an
     * exception from it reaches the caller instead of falling through to FileProvider.
     */
    private fun queryImageUri(context: Context?, file: File?): Uri? {
        if (file == null || TextUtils.isEmpty(file.getAbsolutePath())) {
            return null
        }
        var uri: Uri? = null
        val selection = MediaStore.Images.Media.DATA + "=? "
        val EXTERNAL_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val selectionArgs = arrayOf<String>(file.getAbsolutePath())
        val path = selectionArgs[0]
        val cursor = context!!.getContentResolver().query(
            EXTERNAL_URI, arrayOf<String>(MediaStore.Images.Media._ID),
            selection, selectionArgs, null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val baseUri = Uri.parse("content://media/external/images/media")
                uri = Uri.withAppendedPath(baseUri, "" + id)
            }
            cursor.close()
        }
        if (uri == null) {
            //content://media/external/*
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, path)
            uri = context.getContentResolver().insert(EXTERNAL_URI, values)
        }
        if (uri == null) {
            uri = FileProvider.getUriForFile(
                context,
                ShareUtil.getPackageName(context) + ".fileprovider", file
            )
        }
        return uri
    }

    /**
     * Video counterpart of the image lookup, with the same uncaught insert. It is also used by the
     * audio lookup when an insert is rejected for a video/3gpp type.
     */
    private fun queryVideoUri(context: Context?, file: File?): Uri? {
        if (file == null || TextUtils.isEmpty(file.getAbsolutePath())) {
            return null
        }
        var uri: Uri? = null
        val selection = MediaStore.Video.Media.DATA + "=?"
        val EXTERNAL_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val selectionArgs = arrayOf<String>(file.getAbsolutePath())
        val path = selectionArgs[0]
        val cursor = context!!.getContentResolver().query(
            EXTERNAL_URI, arrayOf<String>(MediaStore.Images.Media._ID),
            selection, selectionArgs, null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val baseUri = Uri.parse("content://media/external/video/media")
                uri = Uri.withAppendedPath(baseUri, "" + id)
            }
            cursor.close()
        }
        if (uri == null) {
            //content://media/external/*
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, path)
            uri = context.getContentResolver().insert(EXTERNAL_URI, values)
        }
        if (uri == null) {
            uri = FileProvider.getUriForFile(
                context,
                ShareUtil.getPackageName(context) + ".fileprovider", file
            )
        }
        return uri
    }

    /**
     * 通过 [FileType] 类型分别进行兼容路径转换
     *
     * @param context     上下文
     * @param fileTypeEnum 文件类型
     * @param file        文件
     * @return Uri
     */
    fun getUriForFileType(
        context: Context?, fileTypeEnum: FileType,
        file: File
    ): Uri? {
        var uri: Uri? = null
        // From API 24, content Uris are built for sharing. Below that, a plain file Uri is
        // returned, even when the context is null.
        if (Build.VERSION.SDK_INT >= 24) {
            if (context == null) {
                return uri
            }
            // Any type not matched below leaves the result null.
            when (fileTypeEnum) {
                FileType.FILE_TYPE_VIDEO -> uri = queryVideoUri(context, file)
                FileType.FILE_TYPE_AUDIO -> uri = queryAudioUri(context, file)
                FileType.FILE_TYPE_IMAGE -> uri = queryImageUri(context, file)
                FileType.FILE_TYPE_OTHER -> uri = FileProvider.getUriForFile(
                    context,
                    ShareUtil.getPackageName(context) + ".fileprovider", file
                )
                else -> {}
            }
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * 获取路径对应 Uri
     *
     * @param context 上下文
     * @param path    文件路径
     * @return Uri
     */
    fun getUriForPath(context: Context?, path: String?): Uri? {
        var uri: Uri? = null
        if (path == null || path.isBlank()) {
            return uri
        }
        // Any string starting with "content" is treated as an existing content Uri and only
        // parsed, with its trailing extension trimmed by parseUri. Everything else is treated as a
        // filesystem path.
        if (path.startsWith("content")) {
            uri = parseUri(path)
        } else {
            // For example, "/sdcard/clip.mp4" goes to the video lookup only if getMediaType
            // returns 0 for its extension. Unrecognised codes fall through to FileProvider.
            val mediaType =
                MediaFileTypes.getMediaType(context, MediaFileTypes.getFileExtension(path))
            // 0: 视频, 1: 音频, 2: 图片, 其他: 普通文件
            when (mediaType) {
                2 -> {
                    uri = getUriForFileType(context, FileType.FILE_TYPE_IMAGE, File(path))
                }

                0 -> {
                    uri = getUriForFileType(context, FileType.FILE_TYPE_VIDEO, File(path))
                }

                1 -> {
                    uri = getUriForFileType(context, FileType.FILE_TYPE_AUDIO, File(path))
                }

                else -> {
                    uri = getUriForFileType(context, FileType.FILE_TYPE_OTHER, File(path))
                }
            }
        }
        return uri
    }

    /**
     * 通过 content/file 格式路径获取选择媒体文件路径
     *
     * @param context 上下文
     * @param originalUri content:// 内容提供者路径
     * @return String
     */
    fun getRealFilePath(context: Context?, originalUri: String?): String? {
        var path: String? = null
        if (originalUri != null && !originalUri.isBlank()) {
            val uri = parseUri(originalUri)
            if (uri == null) {
                path = originalUri
            } else {
                val scheme = uri!!.getScheme()
                if (scheme == null || scheme.isBlank()) {
                    path = uri.getPath()
                } else if (ContentResolver.SCHEME_FILE == scheme) {
                    path = uri.getPath()
                } else if (ContentResolver.SCHEME_CONTENT == scheme && context != null) {
                    val cursor =
                        context.getContentResolver().query(uri, arrayOf<String>("_data"), null, null, null)
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            val index = cursor.getColumnIndex("_data")
                            // getColumnIndex returns -1 when the provider has no _data column.
                            if (index > -1) {
                                path = cursor.getString(index)
                            }
                        }
                        cursor.close()
                    }
                }
            }
        }

        // Logged at error level on every call, including successful ones.
        Log.e(
            TAG, "--------getRealFilePath----------uri:" + originalUri + "------------result:"
                    + path
        )
        return path
    }

    /**
     * parse Uri From Path
     *
     * @param path file:// 或 content:// 路径
     * @return Uri
     */
    fun parseUri(path: String?): Uri? {
        // Returns null for blank input or when parsing throws; the exception is logged.
        var parseUri: Uri? = null
        if (path != null && !path.isBlank()) {
            try {
                // Content strings lose everything after the path's last dot before parsing.
                parseUri = Uri.parse(stripUriQuery(path))
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
        return parseUri
    }

    /**
     * content:// 路径去掉路径部分最后一个 '.' 及其之后的部分
     *
     * @param uri content://全路径
     * @return String
     */
    fun stripUriQuery(uri: String): String {
        var strippedUri = uri
        if (!TextUtils.isEmpty(uri) && uri.startsWith("content://")) {
            val lastDot = uri.lastIndexOf('.')
            val pathStart = uri.indexOf('/', "content://".length)
            if (pathStart > -1 && lastDot > pathStart && lastDot < uri.length) {
                strippedUri = uri.substring(0, lastDot)
            }
        }
        return strippedUri
    }
}
