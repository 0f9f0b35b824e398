/*
 * Gathers audio-related lists for a music picker and turns them into MusicInf entries. Each loader
 * returns null at once if its context is null; otherwise it moves to Dispatchers.IO and hands off
 * to MediaStoreHelper, the history database, the download manager's database or MediaInfoUtil. The
 * conversion functions map VideoFileData or Material records to MusicInf. The asset-map and
 * video-file paths keep only items from 1 to 360 seconds long and no larger than 10 MB.
 * sortVideoFiles reorders a caller's list in place using the four private comparators, and the
 * object keeps no state of its own.
 */
package app.media.loader

import android.content.Context
import app.common.FileHelper
import app.common.MediaStoreHelper
import app.common.StoragePaths
import app.database.MusicHistoryDb
import enjoy.log.Logger
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.mvvm.model.bean.Material
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import java.io.File

/**
 * 音乐加载器
 */
object MusicLoader {

    /**
     * 加载本地音频
     */
    suspend fun loadLocalAudio(context: Context?): ArrayList<VideoFileData>? {
        return context?.let {
            // Query runs on the IO dispatcher so the caller's thread is not blocked; a
            // null context gives null.
            withContext(Dispatchers.IO){
                MediaStoreHelper.getAudioList(context)
            }
        }
    }

    /**
     * 加载最近播放音乐
     * @param musicDb 播放历史音乐数据库
     * @return 音乐数据列表
     */
    suspend fun loadFirstTracks(context: Context?, musicDb: MusicHistoryDb?): ArrayList<MusicInf>? {
        return context?.let {
            withContext(Dispatchers.IO) {
                // The context is only checked for null and is not passed on. A null musicDb gives
                // null, and the fixed arguments 0 and 50 go straight to queryHistory.
                musicDb?.queryHistory(0, 50)
            }
        }
    }

    /**
     * 加载目录
     * @return the device's photos
     */
    suspend fun loadMusicFolders(context: Context?): ArrayList<VideoFileData>? {
        return context?.let {
            withContext(Dispatchers.IO){
                MediaStoreHelper.getImageList(context)
            }
        }
    }

    /**
     * 加载媒体信息
     * @param mediaPath 媒体路径
     * @return MediaInfoHelper
     */
    suspend fun loadMediaInfo(mediaPath: String): MediaInfoHelper? {
        // Tools.LoadLib() runs before every lookup, so getMediaInfoHelper is always called after
        // it within the same IO block. The result is logged and returned unchanged, null included.
        return withContext(Dispatchers.IO){
            Tools.LoadLib()
            val dvInfoHelper = MediaInfoUtil.getMediaInfoHelper(mediaPath).also {
                Logger.debug("======getMediaInfoHelper: $it")
            }
            return@withContext dvInfoHelper
        }
    }

    /**
     * 加载音乐库
     * @param context 上下文
     * @param musicMap 音乐列表原始数据
     * @return 音乐数据
     */
    suspend fun loadMusicLibrary(context: Context?,
                                 musicMap: MutableMap<String, Map<String, Any>>)
            : ArrayList<MusicInf>? {
        return context?.let {
            // The list is created before the IO switch and filled inside it, so clear() runs on a
            // list that is already empty. The list is the value of the let block, so any non-null
            // context gives a non-null list, which may be empty.
            val musicInfos = ArrayList<MusicInf>()
            withContext(Dispatchers.IO){
                musicInfos.clear() //清空数据
                for (key in musicMap.keys) {
                    val dvBaseInfo: Map<String, Any>? = musicMap[key]
                    // Entries that are null, empty, or whose isShow value is not the string "1"
                    // are skipped before any other field is read.
                    if (dvBaseInfo != null && dvBaseInfo.isNotEmpty()
                        && dvBaseInfo["isShow"] == "1") {
                        // Entries marked with lang "zh" are shown only when the app language
                        // starts with "zh"; for any other language they are skipped.
                        if (!VideoEditorApplication.language.startsWith("zh")
                            && dvBaseInfo["lang"] == "zh"
                        ) {
                            continue
                        }
                        // Values are cast to String?, so a field holding a non-string throws
                        // ClassCastException. A duration that is missing or null becomes 0 and is
                        // later dropped by the 1-second minimum. A duration string that is not
                        // numeric throws NumberFormatException.
                        val fileName = dvBaseInfo["fileName"] as String?
                        val artist = dvBaseInfo["artist"] as String?
                        val songId = dvBaseInfo["songId"] as String?
                        val duration: Int = (dvBaseInfo["duration"] as String?)?.let { it.toInt() } ?: 0
                        val musicName = dvBaseInfo["musicName"] as String?
                        val musicPath: String = StoragePaths.getPreloadMusicDir() + fileName
                        val file = File(musicPath)
                        // Entries whose file is not on disk are dropped without notice, so only
                        // files that exist reach the size check.
                        if (file.exists()) {
                            // Duration is in milliseconds, and the bounds are inclusive. For
                            // example, 999 is skipped, 1000 and 360000 are kept, and 360001 is
                            // skipped.
                            if (duration < 1 * 1000 || duration > 360 * 1000) {
                                continue
                            }
                            //过滤掉10M以上大小的音频文件

                            if (FileHelper.bytesToMb(file.length()) > 10.0) {
                                continue
                            }
                            val temp = MusicInf()
                            temp.name = musicName
                            temp.artist = artist
                            temp.duration = duration
                            // time is formatted from duration, so duration must be assigned first.
                            temp.time = SystemUtility.getTimeMinSecFormt(temp.duration)
                            temp.albumArtist = ""
                            temp.express = musicName
                            temp.musicName = fileName
                            temp.musicUser = artist
                            // songId must be present and numeric. A missing value throws
                            // NullPointerException, and a non-numeric one throws
                            // NumberFormatException, which ends the whole load rather than
                            // skipping the entry.
                            temp.songId = songId!!.toLong()
                            temp.albumId = 0L
                            temp.path = musicPath
                            temp.type = false
                            temp.isplay = false
                            musicInfos.add(temp)
                        }
                    }
                }
            }
            musicInfos
        }
    }

    /**
     * 获取已下载的音乐素材
     * @param context 上下文
     * @return 已下载的音乐素材
     */
    suspend fun loadMaterialCount(context: Context?): List<Material>? {
        return context?.let {
            withContext(Dispatchers.IO){
                // Only materials of type 7 (music).
                VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(7) as List<Material>?
            }
        }
    }

    /**
     * 加载音频文件
     * @param context 上下文
     * @param pathAndroidQ 音频文件路径
     * @param filterValue 格式
     * @return 音乐文件
     */
    suspend fun loadMusicFile(context: Context?, pathAndroidQ: String?, filterValue: Boolean): VideoFileData? {
        return context?.let {
            withContext(Dispatchers.IO){
                // Here the context is passed on as it, together with the path and flag unchanged.
                MediaStoreHelper.getMediaFileInfo(it, pathAndroidQ, filterValue)
            }
        }
    }

    /**
     * 加载音效
     * @param context 上下文
     * @return the device's videos
     */
    suspend fun loadSoundEffects(context: Context?): ArrayList<VideoFileData>? {
        return context?.let {
            withContext(Dispatchers.IO){
                MediaStoreHelper.getVideoList(it)
            }
        }
    }

    /**
     * Where we can choose the class for the selected sorting method
     */
    suspend fun sortVideoFiles(context: Context?,
                               listFiles: MutableList<VideoFileData>?,
                               sortMethod: Int,
                               sortAsc: Boolean) {
        // Sorting happens in place on the caller's list, and nothing is returned. A null context,
        // a null list or an empty list leaves everything untouched. Any sortMethod other than 0
        // (date) or 1 (name) also leaves the order unchanged.
        context?.let {v->
            listFiles?.let {l->
                if (l.isNotEmpty()){
                    withContext(Dispatchers.IO){
                        when (sortMethod){
                            // sort by date
                            0 -> {
                                if (sortAsc) {
                                    // If sort by date ascendant
                                    if (l.size > 1) {
                                        // The size check only skips sorting a single element,
                                        // which would have no effect anyway.
                                        l.sortWith(SortByDateAscComparator())
                                    }
                                } else {
                                    if (l.size > 1) {
                                        l.sortWith(SortByDateDescComparator())
                                    }
                                }
                            }
                            // sort by name
                            1 -> {
                                if (sortAsc) {
                                    // If sort by name ascendant
                                    if (l.size > 1) {
                                        l.sortWith(SortByNameAscComparator())
                                    }
                                } else {
                                    if (l.size > 1) {
                                        l.sortWith(SortByNameDescComparator())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 将视频文件转换为音乐数据，列表为空时返回null
     */
    suspend fun convertVideoFiles(videoFiles: List<VideoFileData>?): ArrayList<MusicInf> ?{
        return withContext(Dispatchers.IO){
            // A null or empty input gives null. If every item is filtered out, the result is an
            // empty list instead, so callers must handle both cases.
            if (!videoFiles.isNullOrEmpty()){
                val music = ArrayList<MusicInf>()
                for (i in 0 until videoFiles.size) {
                    val dvFileInfo = videoFiles[i]
                    val duration = dvFileInfo.duration
                    // These are the same 1-to-360-second inclusive bounds used by
                    // loadMusicLibrary, applied to the duration stored in VideoFileData.
                    if (duration < 1 * 1000 || duration > 360 * 1000) {
                        continue
                    }
                    //过滤掉10M以上大小的音频文件

                    if (FileHelper.bytesToMb(dvFileInfo.size) > 10.0) {
                        continue
                    }
                    val temp = MusicInf()
                    temp.name = dvFileInfo.name
                    // The artist is taken from the album field. songId and albumId are not set
                    // here, unlike in the other conversions.
                    temp.artist = dvFileInfo.album
                    temp.path = dvFileInfo.path
                    // The duration is narrowed with toInt() before it is formatted into time.
                    temp.duration = duration.toInt()
                    temp.time = SystemUtility.getTimeMinSecFormt(temp.duration)
                    temp.type = false
                    temp.isplay = false
                    music.add(temp)
                }
                music
            }else null
        }
    }

    /**
     * 将素材转换为音乐数据，列表为空时返回null
     */
    suspend fun convertMaterials(materials: List<Material>?): ArrayList<MusicInf>? {
        return withContext(Dispatchers.IO){
            // Unlike convertVideoFiles, this function applies no duration or size filter, so every
            // material produces one entry.
            if (!materials.isNullOrEmpty()){
                val music = ArrayList<MusicInf>()
                for (i in 0 until materials.size) {
                    val material = materials[i]
                    val temp = MusicInf()
                    temp.name = material.material_name
                    // The artist is the literal text "artist", not a value read from the material.
                    temp.artist = "artist"
                    temp.path = material.getMusicPath()
                    // Duration is read from the media file for each material, so the cost of this
                    // loop grows with the number of files probed.
                    val duration = MediaInfoUtil.getMediaDuration(material.getMusicPath())
                    temp.duration = duration
                    temp.time = SystemUtility.getTimeMinSecFormt(temp.duration)
                    temp.songId = 0L
                    temp.albumId = 0L
                    temp.type = false
                    temp.isplay = false
                    music.add(temp)
                }
                music
            }else null
        }
    }

    /**
     * Comparator class which allows to sort videos by date ascendant
     */
    private class SortByDateAscComparator : Comparator<VideoFileData> {
        override fun compare(arg0: VideoFileData, arg1: VideoFileData): Int {

            val z0 = arg0.lastModified
            val z1 = arg1.lastModified
            // compareValues puts null before non-null, so items with no lastModified come first in
            // ascending order.
            return compareValues(z0, z1)
        }
    }

    /**
     *
     * Comparator class which allows to sort videos by name ascendant
     */
    private class SortByNameAscComparator : Comparator<VideoFileData> {
        override fun compare(arg0: VideoFileData, arg1: VideoFileData): Int {
            val fileName0 = arg0.name
            val fileName1 = arg1.name
            // Kotlin's compareValues compares names in natural String order, which is
            // case-sensitive, with null names first.
            return compareValues(fileName0, fileName1)
        }
    }

    /**
     *
     * Comparator class which allows to sort videos by name descendant
     */
    private class SortByNameDescComparator : Comparator<VideoFileData> {
        override fun compare(arg0: VideoFileData, arg1: VideoFileData): Int {

            val fileName0 = arg0.name
            val fileName1 = arg1.name
            // Swapping the arguments reverses the order, so null names end up last.
            return compareValues(fileName1, fileName0)
        }
    }

    /**
     * Comparator class which allows to sort videos by date descendant
     */
    private class SortByDateDescComparator : Comparator<VideoFileData> {
        override fun compare(arg0: VideoFileData, arg1: VideoFileData): Int {
            val z0 = arg0.lastModified
            val z1 = arg1.lastModified
            // The arguments are swapped here as well, giving newest first with null lastModified
            // values last.
            return  compareValues(z1, z0)
        }
    }
}
