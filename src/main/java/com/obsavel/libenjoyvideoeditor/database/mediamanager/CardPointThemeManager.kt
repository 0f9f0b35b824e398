/*
 * Fits clip durations to a theme material whose config.json lists one duration per clip and a set
 * of timed effects. initDurationJsonArr parses that file into shared top-level state: the duration
 * array, the type 2 effects and the transition type. It skips reparsing for the same material
 * path. addClip and applyCardPointTheme then ask for a duration by clip index. The first clip
 * takes the first listed duration, and each later clip takes its listed duration adjusted by the
 * previous clip's effect duration, according to transType and the image or video types of both
 * clips.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil
import com.obsavel.libenjoyvideoeditor.util.appContext
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * This state is shared across calls and is filled from the config that loads; a later call with
 * another material path loads that path's data.
 */
private var loadedMaterialPath: String? = null
/**
 * Values 0 to 3 pick a rule in initNextClipDuration; any other value yields 0 for every clip after
 * the first.
 */
var transType = 0
var durationJsonArr = JSONArray()
/**
 * Holds only type 2 effects, in config order; for clip i the rules read entry i-1, so any rule
 * that uses it needs at least i entries or the lookup throws.
 */
var effectList = arrayListOf<FxThemeU3DEffectEntity>()
/**
 * 添加新的媒体剪辑
 */
fun MediaDatabase.addClip(path: String, objType: Boolean, materialPath: String): Int {
    // Return codes: 10 means the material folder is missing, 1 means a supported video is too
    // large to import, and anything else is the result of the inner addClip, where 0 means added.
    if (!FileUtil.isExistFile(materialPath)) {
        return 10
    }
    val isSupFormat = MediaInfoUtil.isSupVideoFormat(path)
    //如果视频格式支持，并且导入过大
    if (isSupFormat && FileUtil.isTooLargeForVideoSize(appContext, path, true)) {
        return 1
    }
    // Copies transType as left by the most recent config read.
    translationType = transType
    val retFlag = addClip(path, objType)
    if (retFlag == 0) {
        val mediaClip = getClip(this.clipList.size - 1)
        if (mediaClip != null) {
            // This runs after the clip is added, so the list size already counts the new clip and
            // one less than it is that clip's index in the duration array.
            val clipDuring = getNextMediaClipRealDuring(this,isSupFormat, materialPath)
            if (isSupFormat) {
                // A video keeps its full length in durationTmp and is trimmed by moving endTime;
                // any other clip gets the computed value as its duration.
                mediaClip.durationTmp = mediaClip.duration
                mediaClip.endTime = mediaClip.startTime+ clipDuring
            } else {
                mediaClip.duration = clipDuring.toLong()
            }
        }
    }
    //retFlag 0为添加成功
    return retFlag
}

fun MediaDatabase.applyCardPointTheme(fxThemeId:Int,themeFilePath: String) {
    // Each clip is resized by its list index before applyTheme runs, so the theme sees the new
    // durations.
    isOpenFromVcp = true
    for ((i, clip) in this.clipList.withIndex()) {
        val isVideo = clip.mediaType == VideoEditData.VIDEO_TYPE
        val currentClipDur = getCurrentClipDuration(this,isVideo,themeFilePath,i)
        if (isVideo) {
            clip.endTime = clip.startTime+  currentClipDur
        } else {
            clip.duration = currentClipDur.toLong()
        }
    }
    applyTheme(fxThemeId,themeFilePath)
}
private fun getCurrentClipDuration(database: MediaDatabase, isVideo: Boolean, themeFilePath: String,i:Int): Int {
    val clipDur: Int
    initDurationJsonArr(themeFilePath)
    if (i == 0) {//第一个剪辑
        // The first clip ignores effects and takes entry 0 unchanged; the cast throws if that
        // entry is not an Int.
        clipDur = durationJsonArr.get(0) as Int
    } else {//第n个剪辑
        clipDur = initNextClipDuration(database,isVideo,i)
    }
    return clipDur
}
fun MediaDatabase.getMaterialDurationArray(materialPath:String):JSONArray{
    initDurationJsonArr(materialPath)
    return durationJsonArr
}
private fun getNextMediaClipRealDuring(database: MediaDatabase,isVideo:Boolean,materialPath:String):Int {
    initDurationJsonArr(materialPath)
    // The new clip is already in the list, so size minus one is its index.
    val size = database.clipList.size - 1
    return  if (size == 0) {//第一个剪辑
        durationJsonArr.get(0) as Int
    } else {//第n个剪辑
        initNextClipDuration(database,isVideo,size)
    }
}
private fun initDurationJsonArr(materialPath: String) {
    // Loading is skipped only for the already loaded material path while both the duration array
    // and the effect list are filled; a config with no type 2 effects is read again on each call.
    if (materialPath == loadedMaterialPath && durationJsonArr.length() > 0 && effectList.size > 0) {
        return
    }
    val filePath = materialPath +File.separator+ "config.json"
    // If the file cannot be read, the previous state stays and callers use it; a missing
    // clip_duration or effectList key makes getJSONArray throw.
    val configJson: String = FileUtil.read(filePath) ?: return
    val json = JSONObject(configJson)

    durationJsonArr = json.getJSONArray("clip_duration")

    val effectArr = json.getJSONArray("effectList")
    transType = 0
    if (json.has("translationType")) {
        transType = json.getInt("translationType")
    }
    effectList = arrayListOf()
    loadedMaterialPath = materialPath
    val length = effectArr.length()
    if (length > 0) {
        for (i in 0 until length) {
            val effectItem = effectArr.getJSONObject(i)
            // Effects of other types are dropped, so indices into effectList count only type 2
            // effects.
            if (effectItem.getInt("type") == 2) {
                val timeFxEntity = FxThemeU3DEffectEntity()
                timeFxEntity.type = effectItem.getInt("type")
                // Integer times become floats here; the rules later truncate their sums back to
                // Int with toInt.
                timeFxEntity.duration = effectItem.getInt("duration") * 1.0f
                timeFxEntity.gVideoStartTime = effectItem.getInt("start_time") * 1.0f
                timeFxEntity.gVideoEndTime = effectItem.getInt("end_time") * 1.0f
                effectList.add(timeFxEntity)
            }
        }
    }
}
private fun initNextClipDuration(database: MediaDatabase,isVideo: Boolean, i: Int): Int {
    var clipDur = 0

    val lastIndex = i - 1
    val lastClip: MediaClip? = database.getClip(lastIndex)
    var lastMediaType: Int? = lastClip?.mediaType
    // A clip beyond the listed durations gets 0, as does a clip with no previous clip, whose null
    // type falls to else.
    if (durationJsonArr.length() <= i) {
        return 0
    }
    // Example: for durations [3000, 4000] with effect 0 lasting 500, clip 1 after an image gets
    // 4000 - 500 = 3500 under rule 1, and a video after a video gets 4000 + 500 = 4500 under rule
    // 3.
    when (transType) {
        // Rule 1 subtracts the previous clip's effect duration whenever the previous clip is an
        // image, whatever the current one is.
        1 -> when {
            lastMediaType == VideoEditData.IMAGE_TYPE && !isVideo -> {
                clipDur = (durationJsonArr.getInt(i) - effectList[lastIndex].duration).toInt()
            }
            lastMediaType == VideoEditData.IMAGE_TYPE && isVideo -> {
                clipDur = (durationJsonArr.getInt(i) - effectList[lastIndex].duration).toInt()
            }
            lastMediaType == VideoEditData.VIDEO_TYPE && isVideo -> {
                clipDur = durationJsonArr.getInt(i)
            }
            lastMediaType == VideoEditData.VIDEO_TYPE && !isVideo -> {
                clipDur = durationJsonArr.getInt(i)
            }
            else -> {
                clipDur = 0
            }
        }
        // Rule 2 subtracts it whenever the current clip is not a video.
        2 -> when {
            lastMediaType == VideoEditData.IMAGE_TYPE && !isVideo -> {
                clipDur = (durationJsonArr.getInt(i) - effectList[lastIndex].duration).toInt()
            }
            lastMediaType == VideoEditData.IMAGE_TYPE && isVideo -> {
                clipDur = durationJsonArr.getInt(i)
            }
            lastMediaType == VideoEditData.VIDEO_TYPE && isVideo -> {
                clipDur = durationJsonArr.getInt(i)
            }
            lastMediaType == VideoEditData.VIDEO_TYPE && !isVideo -> {
                clipDur = (durationJsonArr.getInt(i) - effectList[lastIndex].duration).toInt()
            }
            else -> {
                clipDur = 0
            }
        }
        // Rule 3 subtracts it between two images, adds it between two videos, and leaves the
        // listed value when the types differ.
        3 -> when {
            lastMediaType == VideoEditData.IMAGE_TYPE && !isVideo -> {
                clipDur = (durationJsonArr.getInt(i) - effectList[lastIndex].duration).toInt()
            }
            lastMediaType == VideoEditData.IMAGE_TYPE && isVideo -> {
                clipDur = durationJsonArr.getInt(i)
            }
            lastMediaType == VideoEditData.VIDEO_TYPE && isVideo -> {
                clipDur = (durationJsonArr.getInt(i) + effectList[lastIndex].duration).toInt()
            }
            lastMediaType == VideoEditData.VIDEO_TYPE && !isVideo -> {
                clipDur = durationJsonArr.getInt(i)
            }
            else -> {
                clipDur = 0
            }
        }
        // Rule 0 uses the listed duration as is, with no effect adjustment; the cast throws for a
        // non-Int entry.
        0 -> clipDur = durationJsonArr.get(i) as Int
    }
    return clipDur
}
