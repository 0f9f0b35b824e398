/*
 * Extension functions on MediaDatabase edit the clip list: add, delete, copy, split, trim,
 * reverse, adjust colour, set duration and set speed. Extensions on MyView push the edited
 * database back into the view. Most edits change a MediaClip in place or insert or remove clips,
 * call updateIndex when positions shift, and then call a MyView refresh helper. clipRotate and
 * clipFlip send attributes straight to MediaPool instead. createClip probes a file to build a
 * clip, and initClipReverse reuses that probe to swap a clip's source for a reversed file while
 * keeping the clip's other settings.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.widget.Toast
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.tapslide.R
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.refreshAllData
import com.obsavel.libenjoyvideoeditor.refreshAllMediaClip
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil
import com.obsavel.libenjoyvideoeditor.util.appContext
import enjoy.log.Logger
import render.MediaPool
import render.EditorConfig
import render.MediaType
import kotlin.math.max
import kotlin.math.min

/**
 * Replaces the whole clip array with this one clip. If the clip has texts, the first text's start
 * is kept in textStartTime and every text start is set to 0. For example, texts at 3.5 and 6 give
 * textStartTime 3.5 and both starts 0. resetMediaClipText later writes 3.5 back into both.
 */
fun MediaDatabase.addSingleClip(mediaClip: MediaClip) {
    mMediaCollection.clipArray.clear()
    //文字特效单抽取出来
    if (mediaClip.textList.size > 0) {
        mediaClip.textStartTime = mediaClip.textList[0].startTime
        mediaClip.textList.forEach {
            it.startTime = 0f
        }
    }
    mMediaCollection.clipArray.add(mediaClip)
}

fun MediaDatabase.clipDelete(mediaClip: MediaClip, myView: MyView) {
    // Deleting is refused while one clip or fewer remains, so the project always keeps at least
    // one clip through this path.
    if (mMediaCollection.clipArray.size <= 1) {
        Toast.makeText(appContext, R.string.should_retain_one_clip, Toast.LENGTH_LONG).show()
        return
    }
    mMediaCollection.clipArray.remove(mediaClip)
    updateIndex()
    myView.refreshClipDelete(this)
}
/**
 * A null argument leaves that value unchanged. For example, clipAdjust(view, clip, contrast =
 * 1.2f) sets only contrastAdjustVal before the filters are applied again.
 */
fun MediaDatabase.clipAdjust(myView: MyView, mediaClip: MediaClip, luminance: Float? = null, contrast: Float? = null, saturation: Float? = null, sharpness: Float? = null, temperature: Float? = null, hue: Float? = null, shadowHighlight: Float? = null, vignette: Float? = null) {
    luminance?.let {
        mediaClip.luminanceAdjustVal = it
    }
    contrast?.let {
        mediaClip.contrastAdjustVal = it
    }
    saturation?.let {
        mediaClip.saturationAdjustVal = it
    }
    sharpness?.let {
        mediaClip.sharpnessAdjustVal = it
    }
    temperature?.let {
        mediaClip.temperatureAdjustVal = it
    }
    hue?.let {
        mediaClip.hueAdjustVal = it
    }
    shadowHighlight?.let {
        mediaClip.shadowHighlightAdjustVal = it
    }
    vignette?.let {
        mediaClip.vignetteAdjustVal = it
    }
    myView.refreshClipAdjust(this)
}

fun MediaDatabase.clipRotate(mediaClip: MediaClip) {
    // No clip field is changed here. The position, size, rotation and video rotation already
    // stored on the clip are sent to MediaPool, with the last flag set to true.
    MediaPool.setCurPinAttrs(
        mediaClip.path, mediaClip.topleftXLoc, mediaClip.topleftYLoc,
        mediaClip.adjustWidth, mediaClip.adjustHeight, mediaClip.picWidth,
        mediaClip.picHeight, mediaClip.rotation, mediaClip.video_rotate, true
    )
}

fun MediaDatabase.clipDuration(mediaClip: MediaClip, duration: Int, applyToAll: Boolean, myView: MyView) {
    // With applyToAll, the clip that was passed in changes only if it is itself a non-appended
    // image clip. The refresh still targets that clip.
    if (applyToAll) {
        // Applies the duration to every image clip; skips the appended clips
        for (mClip in clipList) {
            if (mClip.isAppendClip || mClip.isAppendCover) {
                continue
            }
            if (mClip.mediaType === VideoEditData.IMAGE_TYPE) {
                mClip.duration = duration.toLong()
                // durationTmp is cleared and endTime follows the new duration, so a 3000 ms
                // setting plays from startTime to 3000.
                mClip.durationTmp = 0
                mClip.endTime = mClip.duration
            }
        }
    } else {
        mediaClip.duration = duration.toLong()
        mediaClip.durationTmp = 0
        mediaClip.endTime = mediaClip.duration
    }
    myView.refreshCurrentMediaClip(this, mediaClip)
}

fun MediaDatabase.clipFlip(mediaClip: MediaClip) {
    // The mirror state is toggled, so two calls restore the original orientation.
    mediaClip.isClipMirrorH = !mediaClip.isClipMirrorH
    MediaPool.setCurMirrorH(mediaClip.isClipMirrorH)
}

fun MediaDatabase.clipSpeed(mediaClip: MediaClip, videoPlaySpeed: Float, myView: MyView) {
    mediaClip.videoPlaySpeed = videoPlaySpeed
    myView.refreshCurrentMediaClip(this, mediaClip)
}

fun MediaDatabase.clipCopy(mediaClip: MediaClip, myView: MyView) {
    val newClip = mediaClip.copy()
    // The copy goes right after the original, so the original's index must be current. updateIndex
    // then renumbers the clips that follow.
    clipList.add(mediaClip.index + 1, newClip)
    updateIndex()
    myView.refreshCurrentMediaClip(this, mediaClip)
}

fun MediaDatabase.clipSplit(mediaClip: MediaClip, position: Int, myView: MyView) {
    val newClip = mediaClip.copy()
    // The cut point is startTime plus the clip-relative position converted by getRealTime. The
    // copy starts 1 ms later. For example, start 0, real time 4000, endTime 0 and duration 10000
    // give 0–4000 and 4001–10000.
    mediaClip.endTime = (mediaClip.startTime
            + mediaClip.getRealTime(position))
    newClip.startTime = (mediaClip.endTime
            + 1)
    // An endTime of 0 is treated as untrimmed, so the copy's end falls back to the full duration.
    if (newClip.endTime == 0L) {
        newClip.endTime = (newClip.duration)
    }
    // Both parts must last at least one second
    if (
        mediaClip.endTime - mediaClip.startTime < 1000
        || newClip.endTime - newClip.startTime < 1000
    ) {
        Toast.makeText(appContext, "视频太短，无法分割", Toast.LENGTH_LONG).show()
        // The original's end is restored from the copy's end before returning, and nothing is
        // inserted. If the original's end was 0, it becomes the duration instead.
        mediaClip.endTime = (newClip.endTime)
        return
    }
    clipList.add(
        mediaClip.index + 1, newClip
    )
    updateIndex()
    myView.refreshCurrentMediaClip(this, mediaClip)
}

fun MediaDatabase.clipReverse(mediaClip: MediaClip, outPutPath: String, myView: MyView) {
    // initClipReverse changes mediaClip itself and returns it. It returns null when the reversed
    // file cannot be turned into a clip, and a toast is shown in that case.
    val reverseClip = initClipReverse(mediaClip, outPutPath)
    (reverseClip?.apply {
        myView.refreshCurrentMediaClip(this@clipReverse, reverseClip)
    }) ?: run {
        Toast.makeText(
            appContext,
            "不支持的格式或视频尺寸太大", Toast.LENGTH_LONG
        ).show()
    }
}

fun MediaDatabase.clipTrim(mediaClip: MediaClip, startPos: Int, endPos: Int, myView: MyView) {
    // Both positions are on the clip's own scale and are converted by getRealTime before they are
    // stored as source times.
    mediaClip.startTime = mediaClip.getRealTime(startPos)
    mediaClip.endTime = mediaClip.getRealTime(endPos)
    myView.refreshCurrentMediaClip(this, mediaClip)
}

fun MediaDatabase.clipPositionChange(myView: MyView) {
    // Called after clips have been reordered in the list. Indices are renumbered before the full
    // view refresh.
    updateIndex()
    myView.refreshAllData(this)
}
fun MyView.refreshClipDelete(mMediaDB: MediaDatabase) {
    fxMediaDatabase = mMediaDB
    // Playback time is reset to 0 after a deletion, then every clip is refreshed from the new
    // database.
    renderTime = 0
    setSingleEffectRefresh(true)
    refreshAllData(mMediaDB)
}
fun MyView.refreshCurrentMediaClip(mMediaDB: MediaDatabase, mediaClip: MediaClip) {
    setSingleEffectRefresh(true)
    refreshAllMediaClip(mMediaDB, mediaClip)
}

/**
 * Applies the adjustment filters from fxMediaDatabase to the video track again. It then sorts the
 * track's nodes, tells the listener an update happened and recomputes the timeline duration. A
 * released view is left untouched.
 */
fun MyView.refreshClipAdjustData() {
    if (isReleased) {
        return
    }
    // Guards against overlapping refreshes; the flag is cleared whether or not the track and render
    // are present.
    if (mutex_init_data) {
        Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-1")
        return
    }
    mutex_init_data = true
    val mediaTrack = theVideoTrack
    if (mediaTrack != null && render != null) {
        initAdjustFilterEffects(mediaTrack, fxMediaDatabase)
        // Nodes are sorted after the filter effects are set up again.
        mediaTrack.sortNodes()

        iMediaListener?.onEffectRefreshComplete(EffectOperateType.Update)
        resetTimelineDuration(fxMediaDatabase)
        mutex_init_data = false
        Logger.log(EnVideoEditor.logCategory, TAG, "initData end~")
        return
    }
    mutex_init_data = false
    Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-4")
}

fun MyView.refreshClipAdjust(mMediaDB: MediaDatabase) {
    fxMediaDatabase = mMediaDB
    refreshClipAdjustData()
}

fun MediaDatabase.getMediaClipByIndex(index: Int): MediaClip? {
    // An out-of-range index gives null instead of an exception.
    if (index >= mMediaCollection.clipArray.size || index < 0) {
        return null
    }
    return mMediaCollection.clipArray[index]
}

fun MediaDatabase.getMediaClipByTime(timeMs: Int): MediaClip? {
    if (timeMs < 0L) return null
    // Milliseconds are turned into seconds to match the global clip bounds. The start is inclusive
    // and the end exclusive. For example, 2500 ms matches a clip spanning 2.0–4.0 but not one
    // ending at 2.5. The first match from the front wins.
    val time = timeMs / 1000f
    try {
        return clipList.find {
            it.gVideoClipStartTime <= time && time < it.gVideoClipEndTime
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

fun MediaDatabase.getMediaClipIndexByTime(timeMs: Int): Int {
    // A negative time, a time matching no clip, or an exception all give 0, which is also the
    // first clip's index.
    if (timeMs < 0L) return 0
    val clips = clipList
    val time = timeMs / 1000f
    try {
        val size = clips.size
        // Searches from the last clip backwards
        for (i in size - 1 downTo 0) {
            if (clips[i].gVideoClipStartTime <= time
                && time < clips[i].gVideoClipEndTime
            )
                return i
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0
}

/**
 * Unlike clipDelete, there is no minimum-count check and no view refresh.
 */
fun MediaDatabase.deleteClip(mediaClip: MediaClip) {
    mMediaCollection.clipArray.remove(mediaClip)
    updateIndex()
}

fun MediaDatabase.resetMediaClipText() {
    clipList.forEach {
        // Only clips with a positive textStartTime are restored. Each text start is set to that
        // one value, and the saved value is then cleared so a second call does nothing.
        if (it.textStartTime > 0) {
            it.textList.forEach { text ->
                text.startTime = it.textStartTime
            }
            it.textStartTime = 0f
        }
    }
}

fun MediaDatabase.createClip(path: String): MediaClip? {
    val mediaClip = MediaClip()
    mediaClip.path = path
    // The file size is read before the format check, so it is filled in even for a clip that is
    // then rejected.
    mediaClip.fileSize = FileUtil.getFileSize(path)
    if (!MediaInfoUtil.isSupMediaFormat(path)) {
        return null
    }
    if (MediaInfoUtil.isSupVideoFormat(path)) {
        mediaClip.mediaType = VideoEditData.VIDEO_TYPE
        mediaClip.mediaClipType = MediaType.Video
        val helper = Tools.getMediaInfoHelper(mediaClip.path)
        val videoRotation = helper.rotation
        // Videos above the supported resolution are rejected
        if (
            helper.width * helper.height
            > EditorConfig.maxTextureSize * EditorConfig.bitrateKbps
        ) {
            return null
        }
        // For 90 or 270 degree rotation, the displayed width and height are swapped. For example,
        // 1920x1080 rotated 90 gives video_w 1080 and video_h 1920, while the real fields keep
        // 1920x1080.
        if (videoRotation % 180 === 0) {
            mediaClip.video_w = helper.width
            mediaClip.video_h = helper.height
        } else {
            mediaClip.video_h = helper.width
            mediaClip.video_w = helper.height
        }
        mediaClip.video_w_real = helper.width
        mediaClip.video_h_real = helper.height
        mediaClip.video_rotate = helper.rotation
        mediaClip.duration = helper.durationMs.toLong()
        helper.release()
    } else {
        mediaClip.mediaType = VideoEditData.IMAGE_TYPE
        mediaClip.mediaClipType = MediaType.Image
        // Images get a default duration of 2000 ms with start and end at 0, and 0 is read
        // elsewhere as untrimmed.
        mediaClip.duration = 2000L
        val videoInfo = GraphicUtil.getImageInfo(mediaClip.path)
        // getImageInfo returns width, height and rotation at indices 0, 1 and 2.
        mediaClip.video_w_real = videoInfo[0]
        mediaClip.video_h_real = videoInfo[1]
        mediaClip.video_rotate = videoInfo[2]
        mediaClip.startTime = 0L
        mediaClip.endTime = 0L
    }
    return mediaClip
}

fun MediaDatabase.initClipReverse(mediaClip: MediaClip, outPutPath: String): MediaClip? {
    // Only source fields are overwritten from the probe of the reversed file. The same clip
    // instance keeps its effects and other settings and is returned.
    val reverseClip = createClip(outPutPath) ?: return null
    mediaClip.path = reverseClip.path
    mediaClip.fileSize = reverseClip.fileSize
    mediaClip.startTime = reverseClip.startTime
    mediaClip.endTime = reverseClip.endTime
    mediaClip.duration = reverseClip.duration
    // A changed resolution invalidates the zoom and crop settings
    if (max(mediaClip.video_w_real, mediaClip.video_h_real)
        != max(reverseClip.video_w_real, reverseClip.video_h_real)
        || min(mediaClip.video_w_real, mediaClip.video_h_real)
        != min(reverseClip.video_w_real, reverseClip.video_h_real)
    ) {
        // Comparing the larger and the smaller side means 1920x1080 and 1080x1920 count as equal.
        // Only a real size change reaches this branch and clears the crop, the offsets, the stored
        // matrix and the zoom flag.
        mediaClip.adjustHeight = 0
        mediaClip.adjustWidth = 0
        mediaClip.topleftXLoc = 0
        mediaClip.topleftYLoc = 0
        mediaClip.lastMatrixValue = FloatArray(9)
        mediaClip.isZoomClip = false
    }

    mediaClip.video_w = reverseClip.video_w
    mediaClip.video_h = reverseClip.video_h
    mediaClip.video_w_real = reverseClip.video_w_real
    mediaClip.video_h_real = reverseClip.video_h_real
    mediaClip.video_rotate = reverseClip.video_rotate
    mediaClip.picWidth = 0
    mediaClip.picHeight = 0
    // Marks the clip as playing a reversed source.
    mediaClip.isVideoReverse = true
    return mediaClip
}
