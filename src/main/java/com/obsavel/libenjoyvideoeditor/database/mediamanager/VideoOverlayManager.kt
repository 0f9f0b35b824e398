/*
 * Manages video-overlay stickers on a MediaDatabase. addVideoSticker reads the clip's size and
 * length, sizes a box and clamps the clip's timeline span to the project end. getVideoSticker then
 * builds the FxStickerEntity, appends it and re-sorts the video sticker list by start time.
 * Lookups by id or by time scan videoStickerList, and deletion removes from mMediaCollection's
 * list. The MyView helpers hand the database to the view and pass type code 19 for refreshes and
 * time updates.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import java.util.Collections

fun MediaDatabase.addVideoSticker(path: String, myView: MyView): FxStickerEntity? {

    val helper = Tools.getMediaInfoHelper(path)

    //获取原始视频的宽高
    val videoHelperWidth = if (helper.rotation % 180 == 0) helper.width else helper.height
    val videoHelperHeight = if (helper.rotation % 180 == 0) helper.height else helper.width
    val videoHelperRatio = 1f * videoHelperWidth / videoHelperHeight

    // Height is 250, or two thirds of the GL view height when that is 250 or less; the width is
    // always 250 times the ratio, whatever the height.
    val height = if (250 < myView.glViewHeight) {
        250
    } else {
        myView.glViewHeight * 2 / 3
    }
    val videoWidth = (250 * videoHelperRatio).toInt()

    val border = intArrayOf(0, 0, videoWidth, height)

    val duration = helper.durationMs.toLong()
    val playTime = myView.renderTime.toLong()
    // The helper is released only after every value needed from it has been copied into locals.
    helper.release()

    // The end is clamped to mediaTotalTime*1000. A clip at least as long as the project ends
    // there, and one running past the end is cut there. Otherwise the span is playTime+duration;
    // e.g. project 10000, playhead 8000 and clip 3000 give end 10000.
    val endTime = if (duration >= mediaTotalTime * 1000) {
        (mediaTotalTime * 1000).toLong()
    } else if (playTime + duration > mediaTotalTime * 1000) {
        (mediaTotalTime * 1000).toLong()
    } else {
        playTime + duration
    }

    // Spans under 500 are rejected with null and nothing is added; playhead 9800 in a 10000
    // project gives a span of 200 and null.
    return if (endTime - playTime < 500f) {
        return null
    } else {
        getVideoSticker(this, path, playTime, endTime, duration, border, myView)
    }

}

fun MediaDatabase.deleteVideoSticker(fxStickerEntity: FxStickerEntity) {
    // Matches by id but removes the passed object itself, then breaks at once because the list was
    // changed during the loop.
    for (fxVideoEntity in mMediaCollection.videoStickerList) {
        if (fxVideoEntity.id == fxStickerEntity.id) {
            mMediaCollection.videoStickerList.remove(fxStickerEntity)
            break
        }
    }
}

/**
 * 添加视频贴纸
 * @param path 视频路径
 * @param gVideoStartTime 轨道开始时间
 * @param gVideoEndTime 轨道结束时间
 * @param videoDuration 视频长度
 * @param border 截取视频区域
 * @param glView MyView
 */
private fun getVideoSticker(
    database: MediaDatabase,
    path: String,
    gVideoStartTime: Long,
    gVideoEndTime: Long,
    videoDuration: Long,
    border: IntArray,
    glView: MyView
): FxStickerEntity {

    // Size is the difference of the border corners, so addVideoSticker's [0,0,w,h] yields w by h.
    val stickerWidth = (border[2] - border[0]).toFloat()
    val stickerHeight = (border[3] - border[1]).toFloat()

    val videoSticker = FxStickerEntity().apply {

        // One serial value serves as uuid, id and sort, so the priority used by
        // getVideoStickerByTime follows this value.
        uuid = database.serialUUID
        id = uuid
        sort = uuid
        // 贴纸路径
        this.path = path
        // Times are kept both in the incoming units (gVideo fields) and divided by 1000
        // (startTime, endTime, trimEndTime); trimming starts at the clip's beginning.
        startTime = gVideoStartTime / 1000f
        // 贴纸消失时间
        endTime = gVideoEndTime / 1000f
        duration = videoDuration

        this.gVideoStartTime = gVideoStartTime
        this.gVideoEndTime = gVideoEndTime
        trimStartTime = 0f
        trimEndTime = videoDuration / 1000f
        // 贴纸当前状态X坐标
        stickerPosX = glView.getView().width / 2f

        // 贴纸当前状态Y坐标
        stickerPosY = glView.getView().height / 2f
        // 贴纸控制器宽度-X轴缩放
        this.stickerWidth = stickerWidth
        // 贴纸控制器高度-Y轴缩放
        this.stickerHeight = stickerHeight
        // 贴纸初始宽度状态
        stickerInitWidth = stickerWidth
        // 贴纸初始高度状态
        stickerInitHeight = stickerHeight
        // 贴纸当前角度
        stickerRotation = 0f
        // 贴纸初始角度
        stickerInitRotation = 0f
        this.border = border
        // 当前View修改时X坐标
        stickerModifyViewPosX = glView.getView().x
        // 当前View修改时Y坐标
        stickerModifyViewPosY = glView.getView().y
        // 当前View修改时的宽度
        stickerModifyViewWidth = glView.getView().width.toFloat()
        // 当前View修改时的高度
        stickerModifyViewHeight = glView.getView().height.toFloat()
    }

    videoSticker.stickerType = "video"

    database.mMediaCollection.videoStickerList.add(videoSticker)
    // Re-sorting after each add keeps the list ascending by startTime.
    Collections.sort(database.mMediaCollection.videoStickerList) { n1, n2 -> n1.startTime.compareTo(n2.startTime) }

    return videoSticker
}

/**
 * 根据id查找到已添加的视频
 */
fun MediaDatabase.getVideoStickerById(id: Int): FxStickerEntity? {
    // Linear scan that returns the first entry with this id, or null.
    for (videoFxEntity in videoStickerList) {
        if (videoFxEntity.id == id) {
            return videoFxEntity
        }
    }
    return null
}

/**
 * 根据时间获取贴纸特效信息。
 * 按优先级 过滤+排序
 *
 * @param time 时间
 * @return FxStickerEntity
 */
fun MediaDatabase.getVideoStickerByTime(time: Int): FxStickerEntity? {
    var tempFxStickerEntity: FxStickerEntity? = null
    // Dividing by 1000 puts time on the startTime/endTime scale; the range is half-open, so a
    // sticker ending at 5.0 is not returned for time 5000.
    val nowTime = time / 1000f
    for (fxStickerEntity in videoStickerList) {
        if (nowTime >= fxStickerEntity.startTime && nowTime < fxStickerEntity.endTime) { // 当前贴图时间线上
            // 按优先级 过滤+排序
            if (tempFxStickerEntity == null || fxStickerEntity.sort > tempFxStickerEntity.sort) {
                tempFxStickerEntity = fxStickerEntity
            }
        }
    }
    return tempFxStickerEntity
}

/**
 * 重绘画布
 *
 * @param mMediaDB FxMediaDataBase
 */
fun MyView.refreshCurrentVideoSticker(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType
) {
    // The database is assigned before refreshStickerData is called.
    fxMediaDatabase = mMediaDB
    refreshStickerData(19, effectOperateType, fxStickerEntity)
}

/**
 * 更新截取时间
 */
fun MediaDatabase.updateVideoTime(
    myView: MyView,
    fxStickerEntity: FxStickerEntity,
    trans_in_time: Long,
    trans_out_time: Long
): Boolean {
    // Uses the same type code 19 as refreshCurrentVideoSticker and returns that call's result.
    return updateFxStickerTime(myView, fxStickerEntity, trans_in_time, trans_out_time,
        19
    )
}
