/*
 * Writes background settings into media clips and resets their zoom layout. A solid color is
 * stored per clip as red, green and blue fractions. The blurred background is stored as all three
 * channels set to -1 with the image path cleared. The set functions apply one choice to every clip
 * in clipList and then call refreshFilterData(0) on the view.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Color
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase

/**
 * 添加背景颜色
 *
 * @param color    背景颜色
 * @param mediaClip 媒体剪辑
 */
fun MediaDatabase.addBackgroundColor(color: Int, mediaClip: MediaClip) {
    // Each channel goes from 0..255 to 0..1; for 0xFF8000 red is 1.0, green is 128/255 ≈ 0.502 and
    // blue is 0.
    val red = Color.red(color) / 255f
    val green = Color.green(color) / 255f
    val blue = Color.blue(color) / 255f
    mediaClip.setClipImageBKFxColor(red, green, blue)
}

/**
 * 添加默认毛玻璃背景
 *
 * @param mediaClip 媒体剪辑
 */
fun MediaDatabase.addFuzzyBackground(mediaClip: MediaClip) {
    mediaClip.imageBKPath = null
    // The value -1 lies outside the 0..1 range that addBackgroundColor produces, which keeps this
    // case apart from any solid color.
    mediaClip.setClipImageBKFxColor(-1f, -1f, -1f)
}

/**
 * 清除剪辑缩放后的值
 */
fun MediaDatabase.clearClipZoomValue() {
    if (mMediaCollection.clipArray.size == 0) {
        return
    }
    // 清空剪辑上的位置数据
    for (mediaClip in mMediaCollection.clipArray) {
        mediaClip.adjustHeight = 0
        mediaClip.adjustWidth = 0
        mediaClip.topleftXLoc = 0
        mediaClip.topleftYLoc = 0
        mediaClip.lastMatrixValue = FloatArray(9)
        mediaClip.picWidth = 0
        mediaClip.picHeight = 0
        mediaClip.isZoomClip = false
    }
}

/**
 * 刷新当前背景效果
 */
fun MyView.refreshCurrentBackground(mMediaDB: MediaDatabase) {
    setSingleEffectRefresh(true)
    refreshFilterData(0)
}

/**
 * 		设置背景颜色,统一所有剪辑都是一个背景颜色
 */
fun MediaDatabase.setBackgroundColor(color: Int, myView: MyView) {
    for (mediaClip in clipList) {
        val red = Color.red(color) / 255f
        val green = Color.green(color) / 255f
        val blue = Color.blue(color) / 255f
        mediaClip.setClipImageBKFxColor(red, green, blue)
    }
    myView.refreshFilterData(0)
}

/**
 * 设置毛玻璃背景
 */
fun MediaDatabase.setFuzzyBackground(myView: MyView) {
    for (mediaClip in clipList) {
        mediaClip.imageBKPath = null
        mediaClip.setClipImageBKFxColor(-1f, -1f, -1f)
    }
    myView.refreshFilterData(0)
}

/**
 * 更新视频比例
 */
fun MediaDatabase.updateVideoMode(videoModeSelect: Int): Boolean {
    val fxThemeU3DEntity = fxThemeU3DEntity
    //该主题不支持改变的尺寸,不予处理
    if (fxThemeU3DEntity?.fxThemeId?:0 > 1 && !getIsThemeSupportSize(videoModeSelect)) {
        return false
    }
    this.videoModeSelect = videoModeSelect

    // Zoom data is reset only on success; a rejected mode leaves the clips and videoModeSelect
    // unchanged.
    clearClipZoomValue()

    return true
}
