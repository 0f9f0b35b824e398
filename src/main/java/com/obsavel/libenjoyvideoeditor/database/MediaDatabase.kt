/*
 * Holds a video-editor project as one serializable object: the clips plus the sounds, voices,
 * stickers, texts, filters, mosaics and U3D effects laid over them. Most list properties read and
 * write the lists inside mMediaCollection, so changes made through them edit the project directly.
 * The add methods probe a media file, build a MediaClip, stamp it with the next serialUUID, append
 * it and renumber the clips with updateIndex. Image clips built through initMediaClip also get a
 * downscaled cache copy, written on a background thread; cacheImageHashMap and samePathImageArr
 * track pending work and let clips that share a cache path wait for one encode. Duration totals,
 * export-size estimates and the in/out-point checks all read these lists, and deepCopy clones the
 * whole object graph through Java serialization.
 */
package com.obsavel.libenjoyvideoeditor.database

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.FxEffectEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxMusicEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxProtectWaterMarkEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxSoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxTextEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DSoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshVideoVolume
import com.obsavel.libenjoyvideoeditor.initOperationData
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil
import com.obsavel.libenjoyvideoeditor.util.appContext
import device.info.ScreenInfo
import enjoy.log.Logger
import app.render.PairSize
import render.EditorConfig
import render.MediaType
import sizing.OutputSizeCalculator
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * for saving clips & music & stickers & other resources and so on....
 */
class MediaDatabase : Serializable {

    private val TAG = "MediaDatabase"

    /**
     * 媒材集合
     */
    @JvmField
    val mMediaCollection: MediaCollection = MediaCollection()

    @JvmField
    var load_type = ""

    /*视频背景色*/
    @JvmField
    var background_color: Int = 0
    /*是否草稿编辑跳转*/
    @JvmField
    var isDraft: Boolean = false

    /*主题对应的标题*/
    @JvmField
    var themeTitle: String? = null
    /*主题对应的结尾标题*/
    @JvmField
    var themeTail: String? = null

    /** The old editor's title theme; null when the project has none. */
    @JvmField
    var titleEntity: org.xvideo.videoeditor.database.FxTitleEntity? = null

    /*是否保存过草稿*/
    @JvmField
    var isSavedMark: Boolean = false

    /*是否有添加拼接素材*/
    @JvmField
    var isOpenPIP: Boolean = false

    /*编辑之前是否打开过直播画中画开关*/
    @JvmField
    var isOpenFromVcp: Boolean = false

    /*是否已保存*/
    @JvmField
    var isComplete: Boolean = false

    /*是否弹自动去黑屏模式选择*/
    @JvmField
    var autoNobgcolorModeCut: Boolean = false

    /*视频总时长对齐模式 0 不调总时长  1 调短音乐  2 调长音乐 3 加快视频  4 裁切视频 */
    @JvmField
    var durationBatchType: Int = 0

    /*视频音量0-100 true 静音*/
    @JvmField
    var isVideosMute: Boolean = false

    /** The video conversion the project was opened for; 0 for a plain project. */
    var convertType: Int = 0

    @JvmField
    var isEditorClip: Boolean = false

    /*媒体片段*/
    val clipList: ArrayList<MediaClip>
        get() {
            // Returns the collection's own list rather than a copy, so adding or removing here
            // changes the project.
            return mMediaCollection.clipArray
        }

    /**
     * Replaces the whole clip list, but the clips' index fields are not recomputed here;
     * updateIndex does that.
     */
    fun setClipList(clips: ArrayList<MediaClip>) {
        mMediaCollection.clipArray = clips
    }

    /*配乐列表*/
    var soundList: ArrayList<SoundEntity>
        get() {
            // Like the other list properties below, this getter and its setter go straight to
            // mMediaCollection, so the list read here is the same object that later calls change.
            return mMediaCollection.soundList
        }
        set(sounds) {
            mMediaCollection.soundList = sounds
        }

    /*录音列表*/
    var voiceList: ArrayList<SoundEntity>
        get() {
            return mMediaCollection.voiceList
        }
        set(voices) {
            mMediaCollection.voiceList = voices
        }

    /*混音列表 用于音频ffmpeg功能*/
    var blankMusicList: ArrayList<FxMusicEntity>? = null

    var musicList: ArrayList<FxMusicEntity>? = null

    var fxSoundList: ArrayList<FxSoundEntity>? = null

    var textList: ArrayList<FxTextEntity>? = null

    /*内置滤镜*/
    var effectList: ArrayList<FxEffectEntity>? = null

    val gifStickerList: ArrayList<FxStickerEntity>
        get() {
            return mMediaCollection.gifStickerList
        }

    @JvmField
    var isUpDurtion: Boolean = false

    val waterMarkStickerList: ArrayList<FxStickerEntity>
        get() {
            return mMediaCollection.waterMarkStickerList
        }


    @JvmField
    var fxThemeU3DEntity: FxThemeU3DEntity? = null

    fun getFxThemeU3DEntity(): FxThemeU3DEntity? {
        return fxThemeU3DEntity
    }

    val themeStickerList: ArrayList<FxStickerEntity>?
        get() {
            return null
        }


    @JvmField
    var fxProtectWaterMarkEntity: FxProtectWaterMarkEntity? = null

    fun getFxProtectWaterMarkEntity(): FxProtectWaterMarkEntity? {
        return fxProtectWaterMarkEntity
    }


    var totalTextList: ArrayList<TextEntity>
        get() {
            // In slideshow mode the texts are gathered from every clip into a new list, so adding
            // to the returned list does not change any clip; otherwise the collection's list is
            // returned directly.
            if (EnVideoEditor.isSlideShowEditor) {
                val arr = ArrayList<TextEntity>()
                val size = clipList.size
                for (i in 0 until size) {
                    val cliparr = clipList[i]
                    arr.addAll(cliparr.textList)
                }
                return arr
            } else {
                return mMediaCollection.textList
            }
        }
        set(texts) {
            // The setter always writes the collection's list, which the slideshow branch of the
            // getter does not read.
            mMediaCollection.textList = texts
        }

    var videoStickerList: ArrayList<FxStickerEntity>
        get() {
            return mMediaCollection.videoStickerList
        }
        set(videos) {
            mMediaCollection.videoStickerList = videos
        }


    var stickerList: ArrayList<FxStickerEntity>
        get() {
            return mMediaCollection.stickerList
        }
        set(stickers) {
            mMediaCollection.stickerList = stickers
        }


    var drawStickerList: ArrayList<FxStickerEntity>
        get() {
            return mMediaCollection.drawStickerList
        }
        set(draws) {
            mMediaCollection.drawStickerList = draws
        }

    val markStickerList: ArrayList<FxStickerEntity>
        get() {
            return mMediaCollection.markStickerList
        }

    /**
     * Reads the same list as mosaicList below; both names return one object.
     */
    val fxMosaicListList: ArrayList<MosaicParameter>
        get() {
            return mMediaCollection.mosaicList
        }

    var filterList: ArrayList<FxFilterEntity>
        get() {
            return mMediaCollection.filterList
        }
        set(filters) {
            mMediaCollection.filterList = filters
        }

    val fxSoundEntityList: List<FxU3DSoundEntity>?
        get() {
            // Returns null when there are no U3D entities, but an empty list when entities exist
            // and none of them has sounds; the sounds are flattened in entity order.
            if (mMediaCollection.fxU3DEntityList.size > 0) {
                val arr = ArrayList<FxU3DSoundEntity>()
                for (i in mMediaCollection.fxU3DEntityList.indices) {
                    if (!mMediaCollection.fxU3DEntityList[i].u3dFxSoundArr.isEmpty()) {
                        arr.addAll(mMediaCollection.fxU3DEntityList[i].u3dFxSoundArr)
                    }
                }
                return arr
            } else {
                return null
            }
        }

    val fxU3DEntityList: ArrayList<FxU3DEntity>
        get() {
            return mMediaCollection.fxU3DEntityList
        }

    @JvmField
    var isDraftNewOpgl = true

    /*FX界面*/
    @JvmField
    var videoMode = -1

    /*FX列表选中位置*/
    @JvmField
    var videoModeSelect = -1

    /*1:1 moment project (the editor's square output mode)*/
    @JvmField
    var squareModeEnabled = false

    /** Sum of the clips' transition durations, in ms. */
    fun getTotalTransDuration(): Int = clipList.sumOf { ((it.fxTransEntityNew?.duration ?: 0f) * 1000).toInt() }

    /*是否CameraAudio采集*/
    @JvmField
    var isCameraAudio: Boolean = false

    /*是否SW解码模式下导出*/
    @JvmField
    var isSWDecodeMode: Boolean = false
    /*是否SW编码模式下导出*/
    @JvmField
    var isSWEncodeMode: Boolean = false
    /*缓存路径相同、等待缓存结果的图片片段*/
    @JvmField
    var samePathImageArr: ArrayList<MediaClip>? = null

    /*画笔马赛克集合*/
    val mosaicList: ArrayList<MosaicParameter>
        get() {
            return mMediaCollection.mosaicList
        }

    /*是否草稿编辑模式新框架开关 fx视频合辑*/
    @JvmField
    var isDraftMultEditor = true

    /**
     * 导出状态，-1 表示未导出过
     */
    @JvmField
    var isDraftExportSuccessful = -1

    /**转场公共配置**/
    @JvmField
    var translationType = 0
    /**字幕样式列表**/
    var subtitleStyleList: ArrayList<FxTextEntity>? = null

    /*每次读取返回当前序号并自增*/
    var serialUUID = 100000
        get() = field++
        private set

    /*上次播放的时候的片段下标 */
    var mPlayIndex: Int = 0
        /**
         * Nothing in this class assigns it after construction, so it stays 0 unless changed
         * elsewhere.
         */
        private set
    /*播放总进度*/
    var mediaTotalTime: Float = 0.toFloat()
    /*视频模板关联影彩视频，1横版10竖版 2 1-1 3 4-3*/
    @JvmField
    var isPrcVideoRel: Int = 0

    /**
     * Keyed by cache image path; holds the first clip whose cache image is being written for that
     * path. It is also the lock that guards samePathImageArr, and an empty map means no cache
     * image is pending.
     */
    @JvmField
    val cacheImageHashMap = HashMap<String, MediaClip>()

    /**
     * Only read by totalDuration when EnVideoEditor.isFilmolaEditor is set; in that mode it
     * replaces the clip-based total.
     */
    internal var musicTotalDuration: Int = 0

    var FX_CURRENT_VALUES = -1

    var TR_CURRENT_VALUES = -1

    /** The filter mode the editor's filter screen chose last. */
    var mFilterMode = 0

    /** Set once the editor has laid the project out for its seek bar. */
    @JvmField
    var isExecution = false

    /**
     * Returns 0 when the video passes every check, otherwise the code of the first failed check,
     * in this order: format (2), unreadable size after a re-probe (2), the two pixel-count checks
     * against EditorConfig (8), longer side over maxTextureSize (1), shorter side over
     * maxEncodeHeight (7).
     */
    private fun checkVideoTypeWH(path: String, helper: MediaInfoHelper, ignoreEncodeHeight: Boolean): Int {
        if (!MediaInfoUtil.isSupportVideoEnFormat(path, helper)) {
            return 2
        }
        var mediaInfoHelper = helper
        // A helper with no positive duration is probed again through GraphicUtil, and a negative
        // width from that probe counts as unreadable.
        if (mediaInfoHelper.getDurationMs() <= 0) {
            mediaInfoHelper = GraphicUtil.getVideoMediaInfo(path, mediaInfoHelper)
            if (mediaInfoHelper.getWidth() < 0) {
                return 2
            }
        }
        // 超过1080p分辨率
        if (mediaInfoHelper.getWidth() * mediaInfoHelper.getHeight() > 1920 * 1088) {
            // For 3840x2160, the pixel count of 8,294,400 exceeds 1920*1088 = 2,088,960, so this
            // branch runs; 1280x720 exactly (921,600) passes both pixel checks.
            if (EditorConfig.fpsLevel < 1) {
                return 8
            }
        } else {
            // 超过720p分辨率
            if (mediaInfoHelper.getWidth() * mediaInfoHelper.getHeight() > 1280 * 720) {
                if (EditorConfig.audioChannels < 1) {
                    return 8
                }
            }
        }

        // The sides are compared without regard to rotation, since width and height come straight
        // from the helper.
        if (Math.max(mediaInfoHelper.getWidth(), mediaInfoHelper.getHeight()) > EditorConfig.maxTextureSize) {
            return 1
        }

        // Callers can skip this check by passing ignoreEncodeHeight; the texture check above
        // always applies.
        if (!ignoreEncodeHeight && Math.min(mediaInfoHelper.getWidth(), mediaInfoHelper.getHeight()) > EditorConfig.maxEncodeHeight) {
            return 7
        }

        return 0
    }

    /**
     * Besides returning the size, this writes it into MyView.outputWidth and MyView.outputHeight,
     * so any call changes the shared output size.
     */
    private fun getBestOutSize(maxExportFrame: Int, finalWidth: Int, finalHeight: Int): PairSize {
        val outputSize = OutputSizeCalculator(maxExportFrame, finalWidth.toDouble() / finalHeight, false, null).calculate()
        MyView.outputWidth = outputSize.getWidth()
        MyView.outputHeight = outputSize.getHeight()
        return outputSize
    }

    /**
     * 确定缓存图片的导出宽高
     */
    private fun getCacheImageDownSampleSize(w: Int, h: Int): IntArray {
        // Returns [sampleSize, width, height] for the cache copy. With a 4000x3000 image and
        // limits of 1920 and 1080, sampleSize is max(4000/1920, 3000/1080) = max(2, 2) = 2; 3000/2
        // = 1500 >= 1080, so the first branch gives height 1080 and width 1080*4000/3000 = 1440,
        // giving [2, 1440, 1080].
        val wmax = Math.max(w, h)
        val hmin = Math.min(w, h)
        val mWidthMax = Math.max(EnVideoEditor.width, EnVideoEditor.height)
        val mHeightMin = Math.min(EnVideoEditor.width, EnVideoEditor.height)
        val result = intArrayOf(1, 1, 1)
        val sizevw = EditorConfig.getSizeLimit(true)
        val sizevh = EditorConfig.getSizeLimit(false)
        var sizeMax = Math.max(sizevw, sizevh)
        var sizeMin = Math.min(sizevw, sizevh)
        // Each limit is capped by the editor's own width and height, compared by their longer and
        // shorter sides, so the cache copy is never larger than the editor's size.
        sizeMax = Math.min(sizeMax, mWidthMax)
        sizeMin = Math.min(sizeMin, mHeightMin)

        var SampleSizeWidth = 1
        if (sizeMax > 0) {
            // The ratio is truncated, not rounded, and a ratio below 1 is raised to 1, so small
            // images are never sampled up.
            SampleSizeWidth = (wmax * 1.0f / sizeMax).toInt()
            if (SampleSizeWidth == 0) {
                SampleSizeWidth = 1
            }
        }


        var SampleSizeHeight = 1
        if (sizeMin > 0) {
            SampleSizeHeight = (hmin * 1.0f / sizeMin).toInt()
            if (SampleSizeHeight == 0) {
                SampleSizeHeight = 1
            }
        }

        // The larger of the two ratios is used so that both sides fit inside their limits after
        // sampling.
        val sampSize = Math.max(SampleSizeWidth, SampleSizeHeight)
        result[0] = sampSize

        // The three branches cover every case, because the third is the opposite of the second.
        // When the sampled short side still reaches sizeMin, that side is pinned to sizeMin.
        // Otherwise the long side is pinned to sizeMax, or, if it is already within sizeMax, it is
        // kept at its sampled length, and the other side follows the aspect ratio.
        if (sizeMin <= hmin / sampSize) {
            result[2] = sizeMin
            result[1] = result[2] * wmax / hmin
        } else if (sizeMax <= wmax / sampSize) {
            result[1] = sizeMax
            result[2] = result[1] * hmin / wmax
        } else if (sizeMax > wmax / sampSize) {
            result[1] = wmax / sampSize
            result[2] = result[1] * hmin / wmax
        }

        // The work above is done in long-side/short-side terms; portrait inputs get their two
        // sides swapped back so result[1] is the width.
        if (w < h) {
            val temp = result[1]
            result[1] = result[2]
            result[2] = temp
        }
        return result
    }


    /**
     * 初始化一个片段
     *
     * @param clipType "video" or "image"
     */
    private fun initMediaClip(path: String, clipType: String, lastVideoInfo: MediaInfoHelper?, isSlideshowOneClip: Boolean): MediaClip {
        val mediaClip = MediaClip()
        mediaClip.path = path
        mediaClip.fileSize = FileUtil.getFileSize(path)
        if ("video" == clipType) {
            mediaClip.mediaType = VideoEditData.VIDEO_TYPE
            mediaClip.mediaClipType = MediaType.Video
            if (lastVideoInfo != null) {
                // For a rotation of 90 or 270, the displayed size swaps the stored sides: a
                // 1920x1080 stream with rotation 90 gives video_w 1080 and video_h 1920, while the
                // _real fields keep 1920x1080.
                if (lastVideoInfo.getRotation() % 180 == 0) {
                    mediaClip.video_w = lastVideoInfo.getWidth()
                    mediaClip.video_h = lastVideoInfo.getHeight()
                } else {
                    mediaClip.video_w = lastVideoInfo.getHeight()
                    mediaClip.video_h = lastVideoInfo.getWidth()
                }

                mediaClip.video_w_real = lastVideoInfo.getWidth()
                mediaClip.video_h_real = lastVideoInfo.getHeight()
                mediaClip.video_rotate = lastVideoInfo.getRotation()
                mediaClip.duration = lastVideoInfo.getDurationMs().toLong()
            }
        } else if ("image" == clipType) {
            mediaClip.mediaType = VideoEditData.IMAGE_TYPE
            mediaClip.mediaClipType = MediaType.Image
            // An image that is the only clip of a slideshow gets 15 s; every other image gets 2 s.
            if (isSlideshowOneClip) {
                mediaClip.duration = 15000L
            } else {
                mediaClip.duration = 2000L
            }
            val imgWH = GraphicUtil.getImageInfo(mediaClip.path)
            mediaClip.video_w_real = imgWH[0]
            mediaClip.video_h_real = imgWH[1]
            mediaClip.video_rotate = imgWH[2]
            mediaClip.startTime = 0
            mediaClip.endTime = 0
            // This may start a background thread, so the clip's cache-image size can be filled in
            // after this method returns.
            updateCacheImageInfo(mediaClip)
        }
        return mediaClip
    }

    private fun saveImageToFile(mediaClip: MediaClip): IntArray {
        // Index 0 is the success flag: it stays 0 on any failure and becomes 1 only after the
        // bitmap has been written; indices 1 and 2 then hold the cache width and height.
        val sampSize = intArrayOf(0, 1, 1)
        var sampSize2: IntArray = intArrayOf(1, 1, 1)
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = false
            // Computed from the clip's real size, so the decode is sampled down first and then
            // scaled to the exact target below.
            sampSize2 = getCacheImageDownSampleSize(mediaClip.video_w_real, mediaClip.video_h_real)
            options.inSampleSize = sampSize2[0]

            var bitmap = EnjoyBitmapFactory.decodeFile(mediaClip.path, options)
            // A second scaling pass is needed because sampling by an integer factor rarely lands
            // on the target width; the decoded bitmap is recycled once the scaled copy exists.
            if (bitmap != null && bitmap.width != sampSize2[1]) {
                val temp = Bitmap.createScaledBitmap(bitmap, sampSize2[1], sampSize2[2], true)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                bitmap = temp
            }
            if (bitmap == null) {
                return sampSize
            }
            //检查文件真实后戳，是否为.png格式
            if ("png".equals(FileUtil.getExtensionName(mediaClip.path), ignoreCase = true)) {
                // PNG sources are saved as PNG, all others as JPG, both at quality 85, with the
                // clip's rotation handed to the save call.
                FileUtil.saveBitmapToSdCardPNG(bitmap, mediaClip.cacheImagePath, 85, mediaClip.video_rotate)
            } else {
                FileUtil.saveBitmapToSdCardJPG(bitmap, mediaClip.cacheImagePath, 85, mediaClip.video_rotate)
            }
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return sampSize
        }

        // Only reached when no exception was thrown, so a non-zero flag means the cache file was
        // written.
        sampSize[0] = 1
        sampSize[1] = sampSize2[1]
        sampSize[2] = sampSize2[2]
        return sampSize
    }

    /**
     * 更新图片的缓存信息
     */
    private fun updateCacheImageInfo(mediaClip: MediaClip) {
        // The cache path comes from the source path, so two clips with the same source share one
        // cache file and one encode.
        mediaClip.cacheImagePath = EnFileManager.getImageCachePath(mediaClip.path)
        if (!FileUtil.isExistFile(mediaClip.cacheImagePath)) {
            val cacheImagePath = mediaClip.cacheImagePath
            // Everything from the lookup to the thread start runs under the map lock, so a path is
            // either registered once and encoded, or the clip is queued behind the pending encode.
            synchronized(cacheImageHashMap) {
                if (!cacheImageHashMap.containsKey(cacheImagePath)) {
                    // The first clip for a path becomes the map entry that the worker reads; the
                    // lock is held for the whole encode, so another call for any path waits until
                    // that encode ends.
                    cacheImageHashMap[cacheImagePath!!] = mediaClip
                    //图片前处理线程
                    Thread {
                        try {
                            var sampSize: IntArray?
                            synchronized(cacheImageHashMap) {
                                // A null entry means clearCachePictrueFinished emptied the map
                                // before the worker got the lock, and then nothing is written.
                                val value = cacheImageHashMap[cacheImagePath]
                                if (value != null) {
                                    sampSize = saveImageToFile(value)
                                    // On success the sizes go to the registered clip and to every
                                    // queued clip with the same cache path, matched without regard
                                    // to case; the entry is removed so isCachePictrueFinished can
                                    // turn true.
                                    if (sampSize!![0] == 1) {
                                        value.video_w_real_cache_image = sampSize!![1]
                                        value.video_h_real_cache_image = sampSize!![2]
                                        cacheImageHashMap.remove(cacheImagePath)
                                        if (samePathImageArr != null && samePathImageArr!!.size > 0) {
                                            // The list is walked backwards so that removeAt(i)
                                            // only shifts entries that have already been visited.
                                            var i = samePathImageArr!!.size - 1
                                            while (i >= 0) {
                                                val tempPip = samePathImageArr!![i]

                                                if (null != tempPip.cacheImagePath && tempPip.cacheImagePath.equals(cacheImagePath, ignoreCase = true)) {
                                                    tempPip.video_w_real_cache_image = sampSize!![1]
                                                    tempPip.video_h_real_cache_image = sampSize!![2]
                                                    samePathImageArr!!.removeAt(i)
                                                }
                                                i--
                                            }
                                        }
                                    } else {
                                        // On failure the registered clip and the queued clips
                                        // sharing its path lose their cache path, so they hold no
                                        // reference to a file that was never written.
                                        value.cacheImagePath = null
                                        cacheImageHashMap.remove(cacheImagePath)
                                        if (samePathImageArr != null && samePathImageArr!!.size > 0) {
                                            var i = samePathImageArr!!.size - 1
                                            while (i >= 0) {
                                                val tempPip = samePathImageArr!![i]

                                                if (null != tempPip.cacheImagePath && tempPip.cacheImagePath.equals(cacheImagePath, ignoreCase = true)) {
                                                    tempPip.cacheImagePath = null
                                                    samePathImageArr!!.removeAt(i)
                                                }
                                                i--
                                            }
                                        }
                                    }
                                } else {
                                    cacheImageHashMap.remove(cacheImagePath)
                                }
                            }
                        } catch (e: Exception) {
                            // An exception still removes the entry, so one failed encode does not
                            // leave isCachePictrueFinished false for good.
                            synchronized(cacheImageHashMap) {
                                cacheImageHashMap.remove(cacheImagePath)
                            }
                            e.printStackTrace()
                        }
                    }.start()
                } else {
                    // A clip with the same cache path as a pending encode is queued here, and the
                    // running worker copies its result onto it.
                    if (samePathImageArr == null) {
                        samePathImageArr = ArrayList()
                    }
                    samePathImageArr!!.add(mediaClip)
                }
            }

        } else {
            // When the cache file already exists, its own size and rotation are read from that
            // file and no thread is started.
            val imgWH = GraphicUtil.getImageInfo(mediaClip.cacheImagePath)
            mediaClip.video_rotate = imgWH[2]
            mediaClip.video_w_real_cache_image = imgWH[0]
            mediaClip.video_h_real_cache_image = imgWH[1]
            Logger.log(EnVideoEditor.logCategory, TAG, "CacheImage afterWidth-2:" + mediaClip.video_w_real_cache_image + " afterHeight-2:" + mediaClip.video_h_real_cache_image)
        }
    }


    /**
     * 添加一个媒体片段
     *
     * @param path 片段路径
     */
    fun addClip(path: String, ignoreEncodeHeight: Boolean): Int {
        // Returns 0 on success, 3 for an unsupported format, 5 when 60 video clips already exist,
        // 4 when 500 clips already exist and the new file is not a video, or the code from
        // checkVideoTypeWH.
        if (!MediaInfoUtil.isSupMediaFormat(path)) {
            return 3
        }
        val lastVideoInfo = Tools.getMediaInfoHelper(path)
        if (MediaInfoUtil.isSupVideoFormat(path)) {
            // Only video clips count toward the 60-clip cap here; images have a separate cap of
            // 500 on the whole list.
            if (getClipsSize("video") >= 60) {
                return 5
            }
            val result = checkVideoTypeWH(path, lastVideoInfo, ignoreEncodeHeight)

            if (result != 0) {
                lastVideoInfo.release()
                return result
            }

        } else {
            if (mMediaCollection.clipArray.size >= 500) {
                return 4
            }
        }
        val mediaClip: MediaClip?
        if (MediaInfoUtil.isSupVideoFormat(path)) {
            mediaClip = initMediaClip(path, "video", lastVideoInfo, false)

        } else {
            mediaClip = initMediaClip(path, "image", lastVideoInfo, false)
        }
        if (mediaClip == null) {
            return 2
        }
        // serialUUID hands out a new number on every read, so it is read once and id is copied
        // from uuid; reading it twice would give id and uuid different values, for example 100000
        // and 100001.
        mediaClip.uuid = serialUUID
        mediaClip.id = mediaClip.uuid

        mMediaCollection.clipArray.add(mediaClip)
        //添加完成后，更新片段在集合中的下标
        updateIndex()
        lastVideoInfo.release()
        return 0
    }

    fun addClipEntity(path: String): MediaClip? {
        // The cap of 60 here counts all clips, images included; null is returned for the cap, an
        // unsupported format and the size check.
        if (mMediaCollection.clipArray.size >= 60) {
            return null
        }

        val mediaClip = MediaClip()
        mediaClip.path = path
        mediaClip.fileSize = FileUtil.getFileSize(path)

        if (!MediaInfoUtil.isSupMediaFormat(path)) {
            return null
        } else if (MediaInfoUtil.isSupVideoFormat(path)) {
            mediaClip.mediaType = VideoEditData.VIDEO_TYPE
            mediaClip.mediaClipType = MediaType.Video
            val lastVideoInfo = Tools.getMediaInfoHelper(mediaClip.path)
            if (lastVideoInfo.getWidth() * lastVideoInfo.getHeight() > EditorConfig.maxTextureSize * EditorConfig.bitrateKbps) {
                // 分辨率超出限制
                return null
            }
            if (lastVideoInfo.getRotation() % 180 == 0) {
                mediaClip.video_w = lastVideoInfo.getWidth()
                mediaClip.video_h = lastVideoInfo.getHeight()
            } else {
                mediaClip.video_w = lastVideoInfo.getHeight()
                mediaClip.video_h = lastVideoInfo.getWidth()
            }

            mediaClip.video_w_real = lastVideoInfo.getWidth()
            mediaClip.video_h_real = lastVideoInfo.getHeight()
            mediaClip.duration = lastVideoInfo.getDurationMs().toLong()
            mediaClip.video_rotate = lastVideoInfo.getRotation()

            lastVideoInfo.release()
        } else {
            // Unlike initMediaClip, this path does not call updateCacheImageInfo, so the image
            // gets no cache copy.
            mediaClip.mediaType = VideoEditData.IMAGE_TYPE
            mediaClip.mediaClipType = MediaType.Image
            mediaClip.duration = 2000L
            val imgWH = GraphicUtil.getImageInfo(mediaClip.path)
            mediaClip.video_w_real = imgWH[0]
            mediaClip.video_h_real = imgWH[1]
            mediaClip.video_rotate = imgWH[2]
            mediaClip.startTime = 0
            mediaClip.endTime = 0
        }

        mediaClip.uuid = serialUUID
        mediaClip.id = mediaClip.uuid

        mMediaCollection.clipArray.add(mediaClip)
        //添加完成后，更新片段在集合中的下标
        updateIndex()
        return mediaClip
    }

    /**
     * 添加一个媒体片段到幻灯片
     */
    fun addClipToSlideShow(path: String): Int {
        // Only images are accepted; they go through initMediaClip with the slideshow flag, so each
        // gets 15 s and a cache copy, and no clip-count cap is checked.
        if (!MediaInfoUtil.isSupImageFormat(path)) {
            return 3
        }
        val mediaClip: MediaClip? = initMediaClip(path, "image", null, true)
        if (mediaClip == null) {
            return 2
        }

        mediaClip.uuid = serialUUID
        mediaClip.id = mediaClip.uuid

        mMediaCollection.clipArray.add(mediaClip)
        //添加完成后，更新片段在集合中的下标
        updateIndex()
        return 0
    }

    /**
     * 添加一个媒体片段到GIF
     *
     * @param path 片段路径
     */
    fun addImageClipToGif(path: String, ignoreEncodeHeight: Boolean): Int {
        // With 51 or more clips this returns 9 before any other check; 50 clips still pass on to
        // addClip.
        if (mMediaCollection.clipArray.size > 50) {
            return 9
        }
        return addClip(path, ignoreEncodeHeight)
    }

    /**
     * 按路径添加片段，返回错误码，0 表示成功
     */
    fun addClip(path: String): Int {
        // This overload caps the whole list at 60 clips and returns 4 there; its other error codes
        // come from createMediaClip.
        if (mMediaCollection.clipArray.size >= 60) {
            return 4
        }
        // createMediaClip reports failure through errCode rather than null, and it builds no cache
        // image for images.
        val mediaClip = createMediaClip(path)
        val errCode = mediaClip.errCode
        if (errCode != 0) {
            return errCode
        }
        mediaClip.uuid = serialUUID
        mediaClip.id = mediaClip.uuid

        mMediaCollection.clipArray.add(mediaClip)
        //添加完成后，更新片段在集合中的下标
        updateIndex()
        return 0
    }

    /**
     * 清除缓存图片导出完成，重置缓存图片map
     */
    fun clearCachePictrueFinished() {
        // Pending entries are dropped, so a worker that has not yet taken the lock finds nothing
        // and writes no sizes.
        synchronized(cacheImageHashMap) {
            if (cacheImageHashMap.size > 0) {
                cacheImageHashMap.clear()
            }
        }
    }

    fun isCachePictrueFinished(): Boolean {
        // True once every registered encode has removed its entry, or after
        // clearCachePictrueFinished.
        return synchronized(cacheImageHashMap) { cacheImageHashMap.size == 0 }
    }

    // index of the clip selected in the editor
    private var currentClipIndex = 0

    /**
     * The stored index is not adjusted when clips are added, removed or moved.
     */
    fun setCurrentClip(index: Int) {
        currentClipIndex = index
    }

    fun getCurrentClip(): MediaClip? {
        return getClip(currentClipIndex)
    }

    /**
     * Any index outside 0 until size, negative ones included, gives null instead of throwing.
     */
    fun getClip(index: Int): MediaClip? {
        if (index < mMediaCollection.clipArray.size && index >= 0) {
            return mMediaCollection.clipArray[index]
        }
        return null
    }

    /**
     * 估算导出视频所需的空间大小
     */
    fun getExportVideoNeedSize(videoWidth: Int, videoHeight: Int, quality: Int): Long {
        // The video's aspect ratio is fitted to the screen: with a 1080x2340 screen and a
        // 1920x1080 video, 1.78 <= 2.17, so maxSize becomes 1920*1080/1080 = 1920 and minSize
        // stays 1080.
        val screenWidth = ScreenInfo.getScreenWidth(appContext)
        val screenHeight = ScreenInfo.getScreenHeight(appContext)
        var maxSize = Math.max(screenWidth, screenHeight)
        var minSize = Math.min(screenWidth, screenHeight)
        if (videoWidth * 1.0f / videoHeight <= maxSize * 1.0f / minSize) {
            maxSize = videoWidth * minSize / videoHeight
        } else {
            minSize = videoHeight * maxSize / videoWidth
        }
        // initOperationData runs on a new MyView before totalDuration is read below.
        MyView().initOperationData(this)
        val seconds = totalDuration / 1000.0f
        MyView.setOutputQuality(quality)
        // The quality value is passed in as the maxExportFrame argument of getBestOutSize, which
        // also updates MyView's shared output size.
        val bestOutSize = getBestOutSize(quality, maxSize, minSize)
        // For a 1920x1080 output over 10 s: 1920*1080*10*3.2 = 66,355,200, plus 40960*10 =
        // 409,600, totals 66,764,800, and dividing by 1024 gives 65,200.
        return ((bestOutSize.getWidth() * bestOutSize.getHeight() * seconds * 3.2).toLong() + (40960 * seconds).toLong()) / 1024
    }

    /**
     * 初始化导出编解码模式
     */
    fun initVideoExportEnCode() {
        EditorConfig.skipFrames = EditorConfig.useDepthTest
        EditorConfig.useHwDecoder = EditorConfig.useHwEncoder
        isSWDecodeMode = false
        isSWEncodeMode = false
        // The first call moves the state from -1 to 0; a later call that still finds 0 turns on
        // both software modes.
        if (isDraftExportSuccessful == -1) {
            isDraftExportSuccessful = 0
        } else if (isDraftExportSuccessful == 0) {
            isSWDecodeMode = true
            isSWEncodeMode = true
        }

        if (isSWDecodeMode) {
            EditorConfig.useHwEncoder = false
        }

        if (isSWEncodeMode) {
            EditorConfig.useDepthTest = false
        } else {
            val clips = clipList
            // The loop returns early, leaving the flags alone, as soon as any clip is at least 176
            // on its longer side and 144 on its shorter side; the flags are cleared only when no
            // clip reaches that size.
            for (i in 0 until clips.size) {
                val mediaClip = clips[i]
                val maxWidthHeight = mediaClip.maxWidthHeight
                val minWidthHeight = mediaClip.minWidthHeight
                val maxTexure = Math.max(176, 144)
                val minTexure = Math.min(176, 144)
                if (maxWidthHeight >= maxTexure && minWidthHeight >= minTexure) {
                    return
                }
            }
            // 没有不小于176x144的片段
            EditorConfig.useDepthTest = false
            EditorConfig.useHwEncoder = false
        }
    }

    fun isClip1080PExist(): Boolean {
        for (i in clipList.indices) {
            val mediaClip = clipList[i]
            if (mediaClip.isAppendClip) {
                continue
            }
            // The real, unrotated sides are used, and append clips are skipped; a clip counts when
            // its shorter side is at least 1080.
            val minWidthHeight = Math.min(mediaClip.video_w_real, mediaClip.video_h_real)
            if (minWidthHeight >= 1080) {
                return true
            }
        }
        return false
    }

    fun isSupport1080PExport(): Boolean {
        val screenWidth = ScreenInfo.getScreenWidth(appContext)
        val screenHeight = ScreenInfo.getScreenHeight(appContext)
        val is1080PExist = isClip1080PExist()
        // All three are needed: EditorConfig.useGpuSync, at least one 1080 clip, and a screen
        // whose shorter side is at least 1080.
        if (!EditorConfig.useGpuSync || !is1080PExist || Math.min(screenWidth, screenHeight) < 1080) {
            return false
        } else {
            return true
        }
    }

    fun getClipsSize(type: String?): Int {
        var type = type
        var size = 0
        // A null type or an empty clip list gives 0, and "image/video" returns the full list size
        // without counting.
        if (type == null || clipList.size == 0) {
            return 0
        }
        if (type.equals("image/video", ignoreCase = true)) {
            return clipList.size
        }
        var videoSize = 0
        for (clip in clipList) {
            if (clip.mediaClipType == MediaType.Video) {
                videoSize++
            } else {
                size++
            }
        }

        // Any clip that is not MediaType.Video counts as an image, and a type string other than
        // the three known ones returns the total count.
        if (type.equals("image", ignoreCase = true)) {
            type = "0"
        } else if (type.equals("video", ignoreCase = true)) {
            type = "1"
        } else {
            type = "2"
        }

        when (type) {
            "0" -> return size//图片片段总数
            "1" -> return videoSize//视频片段总数
            else -> return size + videoSize//所有片段总数
        }
    }

    val totalDuration: Int
        get() {
            // In Filmola mode the music total is used; otherwise a positive mediaTotalTime, in
            // seconds, wins over the clip sum, so 12.5 gives 12500.
            if (EnVideoEditor.isFilmolaEditor) {
                return musicTotalDuration
            } else {
                return if (mediaTotalTime <= 0) {
                    getTotalDuration(true).toInt()
                } else {
                    (mediaTotalTime * 1000).toInt()
                }
            }
        }

    /**
     * 计算片段总时长，includeTrans 为 true 时计入转场时长
     */
    fun getTotalDuration(includeTrans: Boolean): Long {
        // Returns ms; includeTrans adds image transitions and, when EditorConfig.videoTransOverlap
        // is set, subtracts video transitions.
        if (mMediaCollection.clipArray.size == 0) {
            return 0L
        }
        // A leading append clip shifts where transitions start, and a trailing one stops the last
        // clip's transition from being counted.
        val firstIsAppend = mMediaCollection.clipArray[0].isAppendClip
        val lastIsAppend = mMediaCollection.clipArray[mMediaCollection.clipArray.size - 1].isAppendClip
        var total = 0L
        var index = -1
        // index counts only non-collage clips, so collage clips do not shift the first/last tests.
        for (clip in mMediaCollection.clipArray) {
            if (!clip.isVideoCollageClip) {
                index++
                if (clip.mediaClipType == MediaType.Image) {
                    total += clip.duration
                    // The first real clip never adds a transition: three 2000 ms images, each with
                    // a 0.5 s transition and no append clips, give 2000 + 2500 + 2500 = 7000.
                    val notFirst = !firstIsAppend && index > 0 || firstIsAppend && index > 1
                    val notLast = !lastIsAppend || index < mMediaCollection.clipArray.size - 1
                    if (includeTrans && notFirst && notLast) {
                        val fxTransEntityNew: FxTransEntityNew? = clip.fxTransEntityNew
                        // An image transition counts when transId is 0 or more or an effectPath is
                        // set; the video branch below needs a transId above 0.
                        if ((fxTransEntityNew?.transId ?: -1) > -1 || fxTransEntityNew?.effectPath != null) {
                            total += (fxTransEntityNew!!.duration * 1000).toInt().toLong()
                        }
                    }
                    continue
                }
                // When start and end are both 0 the clip is untrimmed and its full duration
                // counts; otherwise only the trimmed span does, so start 1000 and end 4000 add
                // 3000.
                total += if (clip.startTime == 0L && clip.endTime == 0L) {
                    clip.duration
                } else {
                    clip.endTime - clip.startTime
                }
                // With overlap on, a 0.5 s transition on that trimmed clip takes 500 off, leaving
                // 2500.
                if (includeTrans && EditorConfig.videoTransOverlap) {
                    val fxTransEntityNew: FxTransEntityNew? = clip.fxTransEntityNew
                    if ((fxTransEntityNew?.transId ?: 0) > 0 || fxTransEntityNew?.effectPath != null) {
                        total -= (fxTransEntityNew!!.duration * 1000).toInt().toLong()
                    }
                }
                continue
            }
            // 拼贴片段取最短时长
            val collageDuration = if (clip.startTime == 0L && clip.endTime == 0L) {
                clip.duration
            } else {
                clip.endTime - clip.startTime
            }
            // A collage clip becomes the total when nothing has been summed yet, otherwise it
            // shrinks the total to the shorter of the two, so the result depends on where collage
            // clips sit in the list.
            if (total == 0L) {
                total = collageDuration
                continue
            }
            total = Math.min(total, collageDuration)
        }
        return total
    }

    fun createMediaClip(path:String): MediaClip {
        // Never returns null: errCode is 2 for an unsupported format, 1 when the video size check
        // fails, and stays at the clip's default otherwise.
        val mediaClip = MediaClip()
        mediaClip.path = path
        mediaClip.fileSize = FileUtil.getFileSize(path)
        if (!MediaInfoUtil.isSupMediaFormat(path)) {
            mediaClip.errCode = 2
            return mediaClip
        } else {
            if (MediaInfoUtil.isSupVideoFormat(path)) {
                mediaClip.mediaType = VideoEditData.VIDEO_TYPE
                mediaClip.mediaClipType = MediaType.Video
                val lastVideoInfo = Tools.getMediaInfoHelper(mediaClip.path)
                if (lastVideoInfo.getWidth() * lastVideoInfo.getHeight() > EditorConfig.maxTextureSize * EditorConfig.bitrateKbps) {
                    // 分辨率超出限制
                    mediaClip.errCode = 1
                    return mediaClip
                }
                if (lastVideoInfo.getRotation() % 180 == 0) {
                    mediaClip.video_w = lastVideoInfo.getWidth()
                    mediaClip.video_h = lastVideoInfo.getHeight()
                } else {
                    mediaClip.video_w = lastVideoInfo.getHeight()
                    mediaClip.video_h = lastVideoInfo.getWidth()
                }

                mediaClip.video_w_real = lastVideoInfo.getWidth()
                mediaClip.video_h_real = lastVideoInfo.getHeight()
                mediaClip.duration = lastVideoInfo.getDurationMs().toLong()
                mediaClip.video_rotate = lastVideoInfo.getRotation()
                // The helper is released only on this successful video path.
                lastVideoInfo.release()
            } else {
                mediaClip.mediaType = VideoEditData.IMAGE_TYPE
                mediaClip.mediaClipType = MediaType.Image
                mediaClip.duration = 2000L
                val imgWH = GraphicUtil.getImageInfo(mediaClip.path)
                mediaClip.video_w_real = imgWH[0]
                mediaClip.video_h_real = imgWH[1]
                mediaClip.video_rotate = imgWH[2]
                mediaClip.startTime = 0
                mediaClip.endTime = 0
            }
        }
        return mediaClip
    }

    /**
     * 深度复制数据库对象
     */
    fun deepCopy(): MediaDatabase? {
        Logger.log(EnVideoEditor.logCategory, "FxMediaDatabase", "deepCopy begin")
        try {
            // 将对象写到流里
            val bo = ByteArrayOutputStream()
            // Every object reachable from this one must be serializable, or writeObject throws and
            // the method returns null.
            val oo = ObjectOutputStream(bo)
            oo.writeObject(this)
            // 从流里读出来
            val bi = ByteArrayInputStream(bo.toByteArray())
            val oi = ObjectInputStream(bi)
            // The copy has its own lists and clips, but it keeps the current serialUUID counter,
            // so the copy and the original hand out the same next ids.
            val refMediaDatabase = oi.readObject() as MediaDatabase? ?: return null
            Logger.log(EnVideoEditor.logCategory, "FxMediaDatabase", "deepCopy end")
            return refMediaDatabase
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 清空配乐列表
     */
    fun deleteAllMusic(){
        // The collection's list is cleared in place, so any code that holds a reference to it sees
        // it empty.
        this.soundList.clear()
    }

    /**
     * 校验录音或配乐的入点、出点
     *
     * @return true:符合， false：不符合
     */
    fun requestMusicSpace(editStart: Int, editEnd: Int): Boolean {
        // editEnd is used only for this length check; the span must be more than 500 ms.
        if (editEnd - editStart <= 500) {//间隔必须大于500ms
            return false
        }
        if (soundList.size == 0) {
            return true
        }
        val len = soundList.size
        val soundEntITyArray = soundList
        // The first entry in list order that ends after editStart decides the result. With sounds
        // at 1000-3000 and 5000-8000, editStart 3200 passes (5000-3200 = 1800 > 500) and editStart
        // 4700 fails (300).
        for (i in 0 until len) {
            val soundEntITy = soundEntITyArray[i]
            if (editStart >= soundEntITy.gVideoStartTime && editStart <= soundEntITy.gVideoEndTime) {
                // 入点落在已有配乐内
                return false
            }
            // An entry that ends at or before editStart is skipped, and the loop moves on to the
            // next one.
            if (soundEntITy.gVideoEndTime > editStart) {
                // 入点与后面第一段配乐的间距须大于500ms
                return soundEntITy.gVideoStartTime - editStart > 500
            }
        }
        return true
    }

    /**
     * 校验u3d的入点、出点
     *
     * @return true:符合， false：不符合
     */
    fun requestFxU3DSpace(editStart: Int, editEnd: Int): Boolean {
        // Same rules as requestMusicSpace, applied to fxU3DEntityList with a 200 ms minimum for
        // both the span and the gap.
        if (editEnd - editStart <= 200) {
            return false
        }
        if (mMediaCollection.fxU3DEntityList.size == 0) {
            return true
        }
        val len = mMediaCollection.fxU3DEntityList.size
        val soundEntITyArray = mMediaCollection.fxU3DEntityList
        for (i in 0 until len) {
            val soundEntITy = soundEntITyArray[i]
            if (editStart >= soundEntITy.gVideoStartTime && editStart <= soundEntITy.gVideoEndTime) {
                return false
            }
            if (soundEntITy.gVideoEndTime > editStart) {
                // 入点与后面第一个特效的间距须大于200ms
                return soundEntITy.gVideoStartTime - editStart > 200
            }
        }
        return true
    }

    /**
     * 校验录音或配乐的入点、出点
     *
     * @return true:符合， false：不符合
     */
    fun requestAudioSpace(editStart: Int, editEnd: Int): Boolean {
        // Same rules as requestMusicSpace, applied to voiceList instead of soundList.
        if (editEnd - editStart <= 500) {//间隔必须大于500ms
            return false
        }
        if (voiceList.size == 0) {
            return true
        }
        val len = voiceList.size
        val soundEntITyArray = voiceList
        for (i in 0 until len) {
            val soundEntITy = soundEntITyArray[i]
            if (editStart >= soundEntITy.gVideoStartTime && editStart <= soundEntITy.gVideoEndTime) {
                // 入点落在已有录音内
                return false
            }
            if (soundEntITy.gVideoEndTime > editStart) {
                // 入点与后面第一段录音的间距须大于500ms
                return soundEntITy.gVideoStartTime - editStart > 500
            }
        }
        return true
    }

    /**
     * 校验惊喜录音的入点、出点
     *
     * @return true:符合， false：不符合
     */
    fun requestMultipleSpace(editStart: Int, editEnd: Int): Boolean {
        // Only the span length is checked; no list is consulted.
        if (editEnd - editStart <= 500) {//间隔必须大于500ms
            return false
        }
        return true
    }

    /**
     * 切换视频原声静音状态
     */
    fun setVideosMute(glMV: MyView) {
        // The flag is flipped first, and its new value decides whether clips are muted or
        // restored.
        isVideosMute = !isVideosMute
        if (isVideosMute) {//设静音
            val arrClip = clipList
            val len = arrClip.size
            if (len > 0) {
                for (i in 0 until len) {
                    val mediaClip = arrClip[i]
                    // Each mute overwrites the backup with the current volume, and one refresh
                    // with 0 covers all clips.
                    mediaClip.videoVolume_bak = mediaClip.videoVolume
                    mediaClip.videoVolume = 0
                }
            }
            glMV.refreshVideoVolume(0)
        } else {//取消静音
            val arrClip = clipList
            val len = arrClip.size
            if (len > 0) {
                for (i in 0 until len) {
                    val mediaClip = arrClip[i]
                    mediaClip.videoVolume = mediaClip.videoVolume_bak
                    // Unmuting restores each clip's backup and refreshes it on its own, passing i
                    // + 1 as the position.
                    glMV.refreshVideoVolume(mediaClip.videoVolume, i + 1)
                }
            }
        }
    }

    /**
     * 添加完或改变元素位置完成后，更新片段在集合中的下标
     */
    fun updateIndex() {
        try {
            var index = 0
            for (clip in mMediaCollection.clipArray) {
                // Append clips are skipped and keep whatever index they had: for [A, append B, C],
                // A gets 0 and C gets 1.
                if (clip.isAppendClip) {
                    continue
                }
                clip.index = index++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
