/*
 * Extension functions on MediaDatabase and MyView that create, place, retime, look up and delete
 * timeline U3D effects, and then push them to the renderer. On the add path, addFxEffect asks
 * getFxSoundU3D to build an entity from the effect folder's sound.json. It then inserts the entity
 * with addFxU3DEntity, which keeps the effect list sorted by start and clips each new effect to
 * the next effect's start or to the media end. Finally addFxEffect sets the initial on-screen
 * centre. updateFxEffectTime clamps new bounds against the neighbouring effects and then calls
 * refreshCurrentFx, which rebuilds the sound list and calls refreshFxData to create, update or
 * remove the FxNode registered for the entity. Times are kept twice, as millisecond Longs
 * (gVideoStartTime/gVideoEndTime) and as second Floats (startTime/endTime), and every change
 * rewrites both.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DSoundEntity
import com.obsavel.libenjoyvideoeditor.getRefreshEffectId
import com.obsavel.libenjoyvideoeditor.initFxSoundList
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.appContext

import device.info.ScreenInfo
import enjoy.log.Logger

import java.io.File
import java.util.Collections

import org.json.JSONObject

import render.Effect
import render.FxNode
import render.VideoTrack

/**
 * Smallest gap in ms between a new effect's start and its bound (the next effect's start or the
 * media end). addFxU3DEntity rejects an insert with less room than this.
 */
const val EFFECT_MIN_TIME = 150L

/**
 * 添加片段U3D特效
 */
fun MediaDatabase.addFxEffect(
    fxId: Int,
    fxEffectPath: String,
    startTime: Int,
    viewWidth: Int,
    viewHeight: Int
): FxU3DEntity? {
    // A sound.json without a "duration" key sets duration to 0, and such an entity is rejected
    // here before it is inserted.
    val fxSoundU3D = getFxSoundU3D(fxId, fxEffectPath, startTime, viewWidth)
    if (fxSoundU3D.duration == 0) {
        return null
    }
    // On false, addFxU3DEntity has already taken the entity back out of the list, so nothing is
    // left behind.
    val addRes = addFxU3DEntity(fxSoundU3D, startTime)
    if (!addRes) {
        return null
    }
    //初始化中间点
    if (fxSoundU3D.fxType == 2) {
        // Type 2 effects get no fade and are placed by gravity on a 3x3 grid: 1-3 is the top row,
        // 4-6 the middle row, 7-9 the bottom row, each going left, centre, right. Edge positions
        // are inset by half the cell so the cell stays inside the view. For example, viewWidth
        // 1080, cellWidth 200 and gravity 3 give x = 1080 - 100 = 980. A gravity outside 1-9
        // leaves the offsets unchanged.
        fxSoundU3D.fxIsFadeShow = 0
        if (fxSoundU3D.fxInitIsGravity == 1) {
            when (fxSoundU3D.fxInitGravity) {
                1 -> {
                    fxSoundU3D.offset_x = (0 + fxSoundU3D.cellWidth / 2.0f)
                    fxSoundU3D.offset_y = (0 + fxSoundU3D.cellHeight / 2.0f)
                }
                2 -> {
                    fxSoundU3D.offset_x = (viewWidth / 2.0f)
                    fxSoundU3D.offset_y = (0 + fxSoundU3D.cellHeight / 2.0f)
                }
                3 -> {
                    fxSoundU3D.offset_x = (viewWidth - fxSoundU3D.cellWidth / 2.0f)
                    fxSoundU3D.offset_y = (0 + fxSoundU3D.cellHeight / 2.0f)
                }
                4 -> {
                    fxSoundU3D.offset_x = (0 + fxSoundU3D.cellWidth / 2.0f)
                    fxSoundU3D.offset_y = (viewHeight / 2.0f)
                }
                5 -> {
                    fxSoundU3D.offset_x = (viewWidth / 2.0f)
                    fxSoundU3D.offset_y = (viewHeight / 2.0f)
                }
                6 -> {
                    fxSoundU3D.offset_x = (viewWidth - fxSoundU3D.cellWidth / 2.0f)
                    fxSoundU3D.offset_y = (viewHeight / 2.0f)
                }
                7 -> {
                    fxSoundU3D.offset_x = (0 + fxSoundU3D.cellWidth / 2.0f)
                    fxSoundU3D.offset_y = (viewHeight - fxSoundU3D.cellHeight / 2).toFloat()
                }
                8 -> {
                    fxSoundU3D.offset_x = (viewWidth / 2.0f)
                    fxSoundU3D.offset_y = (viewHeight - fxSoundU3D.cellHeight / 2.0f)
                }
                9 -> {
                    fxSoundU3D.offset_x = (viewWidth - fxSoundU3D.cellWidth / 2.0f)
                    fxSoundU3D.offset_y = (viewHeight - fxSoundU3D.cellHeight / 2.0f)
                }
            }
        } else {
            // With isGravity 0, the position is always the view centre.
            fxSoundU3D.offset_x = (viewWidth / 2.0f)
            fxSoundU3D.offset_y = (viewHeight / 2.0f)
        }
    } else {
        // Other types keep any position they already have. Only (0, 0) counts as unset and is
        // moved to the centre.
        if ((0f == fxSoundU3D.offset_x && 0f == fxSoundU3D.offset_y)) {
            fxSoundU3D.offset_x = (viewWidth / 2.0f)
            fxSoundU3D.offset_y = (viewHeight / 2.0f)
        }
    }
    return fxSoundU3D

}

/**
 * 在某个位置添加一个片段U3D特效
 */
fun MediaDatabase.addFxU3DEntity(
    fx: FxU3DEntity,
    startTime: Int
): Boolean {
    // The entity is appended and the list is then sorted by start, so that its neighbours sit at
    // index - 1 and index + 1. Collections.sort is stable, so the new entity lands after any
    // existing entity with the same start.
    fx.gVideoStartTime = startTime.toLong()
    mMediaCollection.fxU3DEntityList.add(fx)
    Collections.sort(mMediaCollection.fxU3DEntityList, object : Comparator<FxU3DEntity> {
        override fun compare(lhs: FxU3DEntity, rhs: FxU3DEntity): Int {
            return lhs.gVideoStartTime.toInt().compareTo(rhs.gVideoStartTime.toInt())
        }
    })

    // The entity's sorted position decides its bound: the media end if it is last, otherwise the
    // next entity's start.
    val index = mMediaCollection.fxU3DEntityList.indexOf(fx)

    val listSize = mMediaCollection.fxU3DEntityList.size
    val gVideoEndTime: Long
    // The effect is last (or alone), so it is bounded by the media total. mediaTotalTime is
    // treated as seconds and scaled to ms, e.g. 12.5 s gives 12500.
    if (listSize == 1 || index == listSize - 1) {
        gVideoEndTime = (mediaTotalTime * 1000).toLong()
        // Too little room left before the media end removes the entity again. For example, a total
        // of 10000 ms and a start of 9900 leave 100 < 150, so the insert is rejected.
        if (gVideoEndTime - startTime.toLong() < EFFECT_MIN_TIME) {
            mMediaCollection.fxU3DEntityList.remove(fx)
            return false
        }
        // The end is the start plus the effect duration, capped at the bound. For example, start
        // 2000, duration 5000 and bound 4000 give an end of 4000.
        fx.gVideoEndTime = fx.gVideoStartTime + fx.duration
        if (fx.gVideoEndTime > gVideoEndTime) {
            fx.gVideoEndTime = gVideoEndTime
        }
    } else {
        // The bound is the next effect's start, so a new effect never runs into the one after it.
        gVideoEndTime = mMediaCollection.fxU3DEntityList.get(index + 1).gVideoStartTime
        if (gVideoEndTime - startTime < EFFECT_MIN_TIME) {
            mMediaCollection.fxU3DEntityList.remove(fx)
            return false
        }
        fx.gVideoEndTime = fx.gVideoStartTime + fx.duration
        if (fx.gVideoEndTime > gVideoEndTime) {
            fx.gVideoEndTime = gVideoEndTime
        }
    }
    // These second-based mirrors are what getFxEffectByTime compares and what refreshFxData hands
    // to the FxNode.
    fx.startTime = (fx.gVideoStartTime.toFloat() / 1000)
    fx.endTime = (fx.gVideoEndTime.toFloat() / 1000)


    if (fx.u3dFxSoundArr.size > 0) {
        for (fxU3DSoundEntity in fx.u3dFxSoundArr) {
            // A sound starts at the effect start plus its own fxStartTime offset. A non-looping
            // sound lasts its clip length (end_time - start_time), while a looping sound runs
            // until the effect ends.
            fxU3DSoundEntity.gVideoStartTime =
                fx.gVideoStartTime + fxU3DSoundEntity.fxStartTime
            if (!fxU3DSoundEntity.isLoop) {
                fxU3DSoundEntity.gVideoEndTime = fxU3DSoundEntity.gVideoStartTime +
                        (fxU3DSoundEntity.end_time - fxU3DSoundEntity.start_time)
            } else {
                fxU3DSoundEntity.gVideoEndTime = fx.gVideoEndTime
            }
        }
    }

    // serialUUID is read once, so uuid, id and sort share one value. id keys the FxNode in
    // fxNodeManager, and a higher sort wins in getFxEffectByTime.
    val serialUUID = this.serialUUID
    fx.uuid = serialUUID
    fx.id = serialUUID
    fx.sort = serialUUID

    return true
}


/**
 * 删除Entity
 */
fun MediaDatabase.deleteFx(fxU3DEntity: FxU3DEntity) {
    // Only the list entry is removed here. The render node is removed by refreshFxData with
    // EffectOperateType.Delete.
    mMediaCollection.fxU3DEntityList.remove(fxU3DEntity)
}


/**
 * 使用给定的视频播放时间获取适当的fxStickerEntity
 */
fun MediaDatabase.getFxEffectByTime(curTime: Int): FxU3DEntity? {
    var fxItem: FxU3DEntity? = null
    // The ms play time is converted to seconds and matched against the half-open range [startTime,
    // endTime). For example, 2500 gives 2.5, which falls in [2.0, 4.0). Among overlapping effects
    // the highest sort wins, and null is returned if none matches.
    val curEntityTime = curTime / 1000.0f
    for (tmpItem in fxU3DEntityList) {
        if (curEntityTime >= tmpItem.startTime && curEntityTime < tmpItem.endTime) {
            if (fxItem == null || tmpItem.sort > fxItem.sort) {
                fxItem = tmpItem
            }
        }
    }
    return fxItem
}

/**
 * 读取sound.json创建片段U3D特效
 */
fun MediaDatabase.getFxSoundU3D(
    fxId: Int,
    fxEffectPath: String,
    start_time: Int,
    screenWidth: Int
): FxU3DEntity {
    val fxSoundU3D =
        FxU3DEntity()
    fxSoundU3D.fxId = fxId
    // The trailing separator lets file names from sound.json be appended directly to build their
    // paths.
    fxSoundU3D.u3dFxPath = fxEffectPath + File.separator
    fxSoundU3D.startTime = (start_time / 1000.0f)
    try {
        // Any parse error falls through to the catch at the end, and the partly filled entity is
        // still returned. Fields set before the failure are kept.
        val json_soundDes = FileUtil.read(fxSoundU3D.u3dFxPath + "sound.json")
        // 读取sound.json文件
        if (json_soundDes != null) {
            var jsonObj = JSONObject(json_soundDes)
            // u3d特效整个播放完需要的时长
            fxSoundU3D.duration = if (jsonObj.has("duration"))
                jsonObj.getInt("duration")
            else
                0
            // 在时间轴上的显示类型
            fxSoundU3D.fxType = if (jsonObj.has("type"))
                jsonObj.getInt("type")
            else
                1
            // u3d特效在时间轴上的显示时长(单位为秒)
            fxSoundU3D.fxEditorTime = if (jsonObj.has("editorTime"))
                jsonObj.getInt("editorTime") / 1000.0f
            else
                0f
            // u3d特效原始宽度 默认值确保其大于0
            fxSoundU3D.fxWidth = if (jsonObj.has("width"))
                jsonObj.getDouble("width").toFloat()
            else
                1.0f
            // u3d特效原始高度
            fxSoundU3D.fxHeight = if (jsonObj.has("height"))
                jsonObj.getDouble("height").toFloat()
            else
                0.0f
            // u3d特效初始缩放比例
            fxSoundU3D.fxInitScale = if (jsonObj.has("scale"))
                jsonObj.getDouble("scale").toFloat()
            else
                1.0f
            // u3d特效初始位置
            fxSoundU3D.fxInitGravity = if (jsonObj.has("gravity"))
                jsonObj.getInt("gravity")
            else
                5
            // u3d特效初始是否有位置 1:是 0:否
            fxSoundU3D.fxInitIsGravity = if (jsonObj.has("isGravity"))
                jsonObj.getInt("isGravity")
            else
                1
            // 获取不到屏幕宽度时使用传入的宽度
            var int_SCREEN_CUR_WIDTH = ScreenInfo.getScreenWidth(appContext)
            int_SCREEN_CUR_WIDTH = if (0 == int_SCREEN_CUR_WIDTH) screenWidth else int_SCREEN_CUR_WIDTH
            // The scale makes the drawn width equal to the screen width times the initial scale.
            // For example, screen 1080, scale 0.5 and width 540 give fxScale 1.0 and fx_width 540.
            // A missing height leaves cellHeight at 0.
            fxSoundU3D.fxScale = (int_SCREEN_CUR_WIDTH * fxSoundU3D.fxInitScale) / fxSoundU3D.fxWidth
            fxSoundU3D.fx_width = Math.round(fxSoundU3D.fxWidth * fxSoundU3D.fxScale)
            fxSoundU3D.fx_height = Math.round(fxSoundU3D.fxHeight * fxSoundU3D.fxScale)
            fxSoundU3D.cellWidth = Math.round(fxSoundU3D.fxWidth * fxSoundU3D.fxScale)
            fxSoundU3D.cellHeight = Math.round(fxSoundU3D.fxHeight * fxSoundU3D.fxScale)
            // "sounds" is read without a has() check. If it is absent, getJSONArray throws, the
            // outer catch takes over, and the entity gets no sound.
            var jsonArray_sounds = jsonObj.getJSONArray("sounds")
            // 只使用第一个音效
            if (jsonArray_sounds.length() > 0) {
                var jsonSound = jsonArray_sounds.getJSONObject(0)
                val fxU3DSoundEntity =
                    FxU3DSoundEntity()
                // The sound receives its own serialUUID reading, separate from the one
                // addFxU3DEntity later gives the effect.
                fxU3DSoundEntity.uuid = serialUUID
                fxU3DSoundEntity.path =
                    fxSoundU3D.u3dFxPath + jsonSound.getString("file")
                fxU3DSoundEntity.fxStartTime = jsonSound.getInt("start")
                // Mode 1 marks a looping sound, which addFxU3DEntity and updateFxEffectTime
                // stretch to the effect end. Any other mode plays once.
                val mode = jsonSound.getInt("mode")
                if (mode == 1) {
                    fxU3DSoundEntity.isLoop = true
                } else {
                    fxU3DSoundEntity.isLoop = false
                }
                fxU3DSoundEntity.volume = 100
                fxU3DSoundEntity.start_time =
                    if (jsonSound.has("start_time")) jsonSound.getLong("start_time") else 0
                fxU3DSoundEntity.end_time =
                    if (jsonSound.has("end_time")) jsonSound.getLong("end_time") else 0L
                fxU3DSoundEntity.volume_fixed = jsonSound.has("volume_fixed") &&
                        jsonSound.getInt("volume_fixed") == 1
                fxU3DSoundEntity.fxDuration = fxSoundU3D.duration // as fxScene的播放时长
                // end_time为0时，用音频实际时长作为end_time
                val isForceSetEndTime = fxU3DSoundEntity.end_time == 0L
                try {
                    // If probing the audio throws, the error is only printed: duration keeps its
                    // default and end_time stays as read, possibly 0.
                    val duration = Tools.getAudioRealDuration(fxU3DSoundEntity.path)
                    fxU3DSoundEntity.duration = duration.toLong()
                    if (isForceSetEndTime) {
                        fxU3DSoundEntity.end_time = duration.toLong()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                fxSoundU3D.u3dFxSoundArr.add(fxU3DSoundEntity)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return fxSoundU3D
}


/**
 * 刷新FX特效
 */
fun MyView.refreshCurrentFx(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxU3DEntity,
    effectOperateType: EffectOperateType
) {
    // The sound list is rebuilt and fxMediaDatabase set before refreshFxData runs, because
    // refreshFxData returns early when fxMediaDatabase is null. The value 12 is passed as the type
    // that getRefreshEffectId turns into the effect id.
    mMediaDB.fxSoundList = initFxSoundList(mMediaDB)
    this.fxMediaDatabase = mMediaDB
    GetAVSyncCenter().setFxSoundEntityList(mMediaDB.fxSoundEntityList)
    this.refreshFxData(12, effectOperateType, fxStickerEntity)
}

/**
 * 根据FX前景添加处理
 */
fun MyView.refreshFxData(
    type: Int,
    effectOperateType: EffectOperateType,
    fxEntity: FxU3DEntity
) {

    if (isReleased) return
    // This acts as a re-entry guard. Every exit after it is set must clear it again, or later
    // refreshes are skipped. The two render/track-null exits below clear it as well.
    if (mutex_init_data) {
        Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-1")
        return
    }
    mutex_init_data = true
    // A missing database aborts the refresh and releases the guard.
    if (null == fxMediaDatabase) {
        Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-3")
        mutex_init_data = false
        return
    }
    this.theVideoTrack?.let { videoTrack: VideoTrack ->
        render?.let {
            // Volumes are initialised before any node changes.
            initVolume(videoTrack, fxMediaDatabase, type)
            //根据特效ID和特效前景时间轴ID得到特效参数信息和特效添加时间信息
            val fxUniqueId = getRefreshEffectId(type)
            var fxNode2: FxNode?
            var fxAspect: Effect? = EnFxManager.getFxFromId(fxUniqueId)
            // Nodes are keyed by the pair (effect id, entity id), so each entity has at most one
            // registered node.
            val fxNode = fxNodeManager.get(fxUniqueId, fxEntity.id)
            // Delete removes the node from the track and unregisters it. If no node exists, only
            // the sort, the callback and the timeline reset below run.
            if (effectOperateType == EffectOperateType.Delete) {
                fxNode2 = fxNode
                if (fxNode2 != null) {
                    videoTrack.removeCanvasNode(fxNode2)
                    fxNodeManager.unregister(fxUniqueId, fxEntity.id)
                }
            } else {
                // For types other than 1, an existing node is updated in place (setOffset receives
                // the end time), or a new node is built on the effect looked up by id. Parameters
                // are passed as string properties.
                if (fxEntity.fxType != 1) {
                    fxNode2 = fxNode
                    if (fxNode2 == null) {
                        fxNode2 = FxNode(fxAspect, fxEntity.startTime, fxEntity.endTime)
                    } else {
                        fxNode2.setStartTime(fxEntity.startTime)
                        fxNode2.setOffset(fxEntity.endTime)
                    }
                    fxNode2.addProperty(fxAspect, -1, "rotation", Math.round(fxEntity.rotate_rest).toString() + "")
                    fxNode2.addProperty(fxAspect, -1, "textPosX", fxEntity.offset_x.toString() + "")
                    fxNode2.addProperty(fxAspect, -1, "textPosY", fxEntity.offset_y.toString() + "")
                    fxNode2.addProperty(fxAspect, -1, "scale", fxEntity.fxScale.toString() + "")
                    fxNode2.addProperty(fxAspect, -1, "startTime", fxEntity.startTime.toString() + "")
                    fxNode2.addProperty(fxAspect, -1, "u3dPath", fxEntity.u3dFxPath + "")
                    fxNode2.addProperty(fxAspect, -1, "editorTime", fxEntity.fxEditorTime.toString() + "")
                    fxNode2.addProperty(fxAspect, -1, "isFadeShow", fxEntity.fxIsFadeShow.toString() + "")
                    fxNode2.addProperty(fxAspect, -1, "end", null)
                } else {
                    // Type 1 uses an aspect looked up from the effect path, sized to the GL view,
                    // and swaps it into an existing node. If the lookup returns null, the existing
                    // node is used as is, and when that is also null nothing is added.
                    val fxAspect2 = EnFxManager.getSubtitleFxAspectFromU3dPath(fxEntity.u3dFxPath, 2)
                    if (fxAspect2 != null) {
                        fxAspect2.setSize(glViewWidth, glViewHeight)
                        fxAspect = fxAspect2
                        val fxNodeNew =
                            fxNodeManager.get(fxUniqueId, fxEntity.id)
                        if (fxNodeNew == null) {
                            fxNode2 =
                                FxNode(fxAspect, fxEntity.startTime, fxEntity.endTime)
                        } else {
                            fxNode2 = fxNodeNew
                            fxNode2.setStartTime(fxEntity.startTime)
                            fxNode2.setOffset(fxEntity.endTime)
                            fxNode2.setEffect(fxAspect)
                        }
                    } else {
                        fxNode2 = fxNode
                    }
                }
                if (fxNode2 != null) {
                    fxNode2.setType(EnFxManager.getFxOrderFromId(fxUniqueId))
                }
                // Only a node not yet registered is registered and added to the track. Existing
                // nodes were changed in place and are already on it.
                if (fxNode2 != null && fxNodeManager.get(fxUniqueId, fxEntity.id) == null) {
                    fxNodeManager.register(fxUniqueId, fxEntity.id, fxNode2)
                    videoTrack.addCanvasFx(fxNode2)
                }
            }
            // Nodes are re-sorted after any add or remove. Then the listener is told, the timeline
            // length is reset and the guard is released.
            videoTrack.sortNodes()
            iMediaListener?.onEffectRefreshComplete(effectOperateType)
            resetTimelineDuration(fxMediaDatabase)
            mutex_init_data = false
            Logger.log(EnVideoEditor.logCategory, TAG, "initData end~")
            return
        }
        // The render is null: the guard is released without touching the track.
        Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-4")
        mutex_init_data = false
        return
    }
    // The video track is null: the guard is released as well.
    Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-4")
    mutex_init_data = false
}

 fun MyView.refreshFxSoundVolume(
    curFx: FxU3DEntity,
    volume: Int
) {
    // The volume is stored on every sound of the effect, and the sync centre gets it as a
    // fraction, for example 80 gives 0.8. No clamping happens, so 150 gives 1.5.
    for (fxU3DSoundEntity in curFx.u3dFxSoundArr) {
        fxU3DSoundEntity.volume = volume
    }
    GetAVSyncCenter().setVolume((volume * 1.0f) / 100)
}

/**
 * 更新特效时间
 */
 fun MediaDatabase.updateFxEffectTime(
    myView: MyView,
    curFx: FxU3DEntity,
    gVideoStartTime: Long,
    gVideoEndTime: Long
): Boolean {
    // There are three cases: both bounds changed, only the end changed, or only the start changed.
    // If neither differs, nothing is touched, no refresh runs and false is returned. The clamps
    // rely on the list being sorted by start, as addFxU3DEntity leaves it; this method does not
    // sort.
    var isUpdate = true
    if (gVideoEndTime != curFx.gVideoEndTime && gVideoStartTime != curFx.gVideoStartTime) {
        // The end is clamped to the next effect's start and then the start to the previous
        // effect's end. For example, with the previous effect ending at 3000, the next starting at
        // 8000 and a request of 2500..9000, the result is 3000..8000.
        val index = fxU3DEntityList.indexOf(curFx)
        if (fxU3DEntityList.size == 1 || index == fxU3DEntityList.size - 1) {
            curFx.gVideoEndTime = gVideoEndTime
        } else {
            curFx.gVideoEndTime = gVideoEndTime
            val nextStickerEntity = fxU3DEntityList[index + 1]
            if (curFx.gVideoEndTime > nextStickerEntity.gVideoStartTime) {
                curFx.gVideoEndTime = nextStickerEntity.gVideoStartTime
            }
        }
        if (fxU3DEntityList.size == 1 || index == 0) {
            curFx.gVideoStartTime = gVideoStartTime
        } else {
            curFx.gVideoStartTime = gVideoStartTime
            if (index > 0) {
                val beforeStickerEntity = fxU3DEntityList[index - 1]
                if (curFx.gVideoStartTime < beforeStickerEntity.gVideoEndTime) {
                    curFx.gVideoStartTime = beforeStickerEntity.gVideoEndTime
                }
            }
        }
        curFx.startTime = (curFx.gVideoStartTime.toFloat() / 1000)
        curFx.endTime = (curFx.gVideoEndTime.toFloat() / 1000)
        // Sounds are retimed as in addFxU3DEntity, except that a non-looping end is also capped at
        // the effect end.
        if (curFx.u3dFxSoundArr.size > 0) {
            for (fxU3DSoundEntity in curFx.u3dFxSoundArr) {
                fxU3DSoundEntity.gVideoStartTime =
                    curFx.gVideoStartTime + fxU3DSoundEntity.fxStartTime
                if (!fxU3DSoundEntity.isLoop) {
                    fxU3DSoundEntity.gVideoEndTime = fxU3DSoundEntity.gVideoStartTime +
                            (fxU3DSoundEntity.end_time - fxU3DSoundEntity.start_time)
                    if (fxU3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                        fxU3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                    }
                } else {
                    fxU3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                }
            }
        }
    } else if (gVideoEndTime != curFx.gVideoEndTime) {
        // Only the end moves, so sound starts stay where they are. Looping sounds follow the new
        // end, and non-looping ones are capped at it.
        val index = fxU3DEntityList.indexOf(curFx)
        if (fxU3DEntityList.size == 1 || index == fxU3DEntityList.size - 1) {
            curFx.gVideoEndTime = gVideoEndTime
        } else {
            curFx.gVideoEndTime = gVideoEndTime
            val nextStickerEntity = fxU3DEntityList[index + 1]
            if (curFx.gVideoEndTime > nextStickerEntity.gVideoStartTime) {
                curFx.gVideoEndTime = nextStickerEntity.gVideoStartTime
            }
        }
        curFx.endTime = (curFx.gVideoEndTime.toFloat() / 1000)
        if (curFx.u3dFxSoundArr.size > 0) {
            for (fxU3DSoundEntity in curFx.u3dFxSoundArr) {
                if (fxU3DSoundEntity.isLoop) {
                    fxU3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                } else {
                    fxU3DSoundEntity.gVideoEndTime = fxU3DSoundEntity.gVideoStartTime +
                            (fxU3DSoundEntity.end_time - fxU3DSoundEntity.start_time)
                    if (fxU3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                        fxU3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                    }
                }
            }
        }
    } else if (gVideoStartTime != curFx.gVideoStartTime) {
        // Only the start moves and is clamped to the previous effect's end. Looping sounds keep
        // their end, because the effect end did not change.
        val index = fxU3DEntityList.indexOf(curFx)
        if (fxU3DEntityList.size == 1 || index == 0) {
            curFx.gVideoStartTime = gVideoStartTime
        } else {
            curFx.gVideoStartTime = gVideoStartTime
            if (index > 0) {
                val beforeStickerEntity = fxU3DEntityList[index - 1]
                if (curFx.gVideoStartTime < beforeStickerEntity.gVideoEndTime) {
                    curFx.gVideoStartTime = beforeStickerEntity.gVideoEndTime
                }
            }
        }
        curFx.startTime = (curFx.gVideoStartTime.toFloat() / 1000)
        if (curFx.u3dFxSoundArr.size > 0) {
            for (fxU3DSoundEntity in curFx.u3dFxSoundArr) {
                fxU3DSoundEntity.gVideoStartTime =
                    curFx.gVideoStartTime + fxU3DSoundEntity.fxStartTime
                if (!fxU3DSoundEntity.isLoop) {
                    fxU3DSoundEntity.gVideoEndTime = fxU3DSoundEntity.gVideoStartTime +
                            (fxU3DSoundEntity.end_time - fxU3DSoundEntity.start_time)
                    if (fxU3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                        fxU3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                    }
                }
            }
        }
    } else {
        isUpdate = false
    }
    // The renderer is refreshed only when a bound actually changed, and always as an Update.
    if (isUpdate) {
        myView.refreshCurrentFx(this, curFx, EffectOperateType.Update)
    }
    return isUpdate
}
