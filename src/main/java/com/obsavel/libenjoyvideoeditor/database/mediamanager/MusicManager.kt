/*
 * Manages the background music list in the media database. It adds a track at a given time, with
 * its timeline end clipped against the project length or the next track, and adds one looping
 * track across the whole project. It also removes tracks, looks them up by time and retimes them.
 * Timeline times (gVideoStartTime, gVideoEndTime) are in milliseconds, and the trimmed source
 * length end_time minus start_time is compared against them directly. The MyView functions pass
 * the sound list and volumes to the A/V sync centre and tell the media listener a refresh has
 * finished.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import render.EditorConfig

/**
 * 添加音乐到媒体集合
 */
fun MediaDatabase.addMusic(
    soundEntity: SoundEntity,
    startTimeMS: Int
): SoundEntity? {
    // An end_time of zero or less means untrimmed, so the full duration is used.
    soundEntity.uuid = serialUUID
    if (soundEntity.end_time <= 0) {
        soundEntity.end_time = soundEntity.duration
    }
    // Returns null when the track is rejected for leaving less than 150 ms of room.
    if (!addMusicEntity(soundEntity, startTimeMS)) return null
    return soundEntity
}

fun MediaDatabase.addMusicEntity(
    soundEntity: SoundEntity,
    startTimeMS: Int
): Boolean {
    soundEntity.gVideoStartTime = startTimeMS.toLong()
    // With EditorConfig.enableAudio off, a new sound copies the volume of the first existing
    // sound, or else of the first voice.
    if (!EditorConfig.enableAudio) {
        if (mMediaCollection.soundList.size > 0) {
            soundEntity.volume = mMediaCollection.soundList[0].volume
        } else if (mMediaCollection.voiceList.size > 0) {
            soundEntity.volume = mMediaCollection.voiceList[0].volume
        }
    }
    mMediaCollection.soundList.add(soundEntity)
    // Sorting is by start time truncated to Int, so the index found next reflects the new
    // position.
    mMediaCollection.soundList.sortWith { o1, o2 ->
        o1.gVideoStartTime.toInt().compareTo(o2.gVideoStartTime.toInt())
    }

    //查找刚插入音乐片段
    //获得把要插入的时间点与之前音乐时间点做比较
    val index = mMediaCollection.soundList.indexOf(soundEntity)
    val soundCount = mMediaCollection.soundList.size
    // mediaTotalTime is multiplied by 1000 to get the project length in milliseconds.
    val totalCurDuration = (mediaTotalTime * 1000).toLong()
    // For the last track, fewer than 150 ms before the project end removes it again. Example with
    // a 10000 ms project: a start of 9900 is rejected; a start of 6000 with a 5000 ms length ends
    // at 10000; with a 3000 ms length it ends at 9000.
    if (soundCount == 1 || index == soundCount - 1) { //这段音乐放在后面（只有一首音乐的情况）
        if (totalCurDuration - soundEntity.gVideoStartTime < 150) {
            mMediaCollection.soundList.remove(soundEntity)
            return false
        } else {
            if (soundEntity.end_time - soundEntity.start_time < totalCurDuration - soundEntity.gVideoStartTime) {
                soundEntity.gVideoEndTime =
                    soundEntity.gVideoStartTime + (soundEntity.end_time - soundEntity.start_time)
            } else {
                soundEntity.gVideoEndTime = (totalCurDuration)
            }
        }
    } else { //音乐片段放在前面或者中间，仅判断两首音乐的情况
        // Otherwise the track is bounded by the next track's start and needs a gap of at least 150
        // ms. For example, a next start of 4000, this start of 3000 and a length of 2000 give an
        // end of 4000.
        val nextSoundEntity = mMediaCollection.soundList[index + 1]
        if (nextSoundEntity.gVideoStartTime - soundEntity.gVideoStartTime < 150) {
            mMediaCollection.soundList.remove(soundEntity)
            return false
        } else {
            if (soundEntity.end_time - soundEntity.start_time < nextSoundEntity.gVideoStartTime - soundEntity.gVideoStartTime) {
                soundEntity.gVideoEndTime =
                    soundEntity.gVideoStartTime + (soundEntity.end_time - soundEntity.start_time)
            } else {
                soundEntity.gVideoEndTime = (nextSoundEntity.gVideoStartTime)
            }
        }
    }
    return true
}

/**
 * 添加音乐到媒体集合
 */
fun MediaDatabase.addMusicToAllClip(soundEntity: SoundEntity): SoundEntity {
    // Any existing sounds are dropped before the looping track is added.
    soundEntity.uuid = serialUUID
    if (soundList.isNotEmpty()) {
        soundList.clear()
        upCameraClipAudio()
    }
    soundEntity.isLoop = true
    // Negative starts are clamped to 0, and a missing end defaults to the full duration, so the
    // loop length is end_time minus start_time.
    if (soundEntity.start_time < 0) soundEntity.start_time = 0
    if (soundEntity.end_time <= 0) soundEntity.end_time = soundEntity.duration
    addMusicEntity(soundEntity)
    musicTotalDuration = (soundEntity.end_time - soundEntity.start_time).toInt()
    return soundEntity
}

fun MediaDatabase.addMusicEntity(
    soundEntity: SoundEntity
) {
    // The track always spans the timeline from 0 to totalDuration.
    soundEntity.gVideoStartTime = 0L
    soundEntity.gVideoEndTime = totalDuration.toLong()
    // The volume is copied before the clear below, which empties the list it reads from.
    if (!EditorConfig.enableAudio) {
        if (mMediaCollection.soundList.size > 0) {
            soundEntity.volume = mMediaCollection.soundList[0].volume
        } else if (mMediaCollection.voiceList.size > 0) {
            soundEntity.volume = mMediaCollection.voiceList[0].volume
        }
    }
    mMediaCollection.soundList.clear()
    mMediaCollection.soundList.add(soundEntity)
}

/**
 * 删除音乐
 */
fun MediaDatabase.deleteMusic(soundEntity: SoundEntity) {
    mMediaCollection.soundList.remove(soundEntity)
}

/**
 * 获取当前时间音乐
 */
fun MyView.getCurrentMusic(): SoundEntity? {
    // Returns the first track with start <= renderTime < end; the end is exclusive.
    val mediaDatabase = fxMediaDatabase ?: return null
    var backSoundEntity: SoundEntity? = null
    val time = renderTime
    for (soundEntity in mediaDatabase.soundList) {
        if (time >= soundEntity.gVideoStartTime && time < soundEntity.gVideoEndTime) {
            backSoundEntity = soundEntity
            break
        }
    }
    return backSoundEntity
}

/**
 * 获取当前时间的音乐标签
 */
fun MediaDatabase.getMusicByTime(time: Int): SoundEntity? {
    var backSoundEntity: SoundEntity? = null
    for (soundEntity in this.soundList) {
        // Unlike getCurrentMusic, the end is inclusive: a track spanning 0–5000 matches at 5000
        // here but not there.
        if (time >= soundEntity.gVideoStartTime && time <= soundEntity.gVideoEndTime) {
            backSoundEntity = soundEntity
            break
        }
    }
    return backSoundEntity
}

/**
 * 更新音乐时间轴
 */
fun MediaDatabase.updateMusicTime(
    soundEntity: SoundEntity,
    gVideoStartTime: Long,
    gVideoEndTime: Long
): Boolean {
    // Writes only the changed fields and reports whether anything changed; the order of start and
    // end is not checked.
    return if (gVideoEndTime != soundEntity.gVideoEndTime && gVideoStartTime != soundEntity.gVideoStartTime) {
        soundEntity.gVideoEndTime = gVideoEndTime
        soundEntity.gVideoStartTime = gVideoStartTime
        true
    } else if (gVideoEndTime != soundEntity.gVideoEndTime) {
        soundEntity.gVideoEndTime = gVideoEndTime
        true
    } else if (gVideoStartTime != soundEntity.gVideoStartTime) {
        soundEntity.gVideoStartTime = gVideoStartTime
        true
    } else {
        false
    }
}

/**
 * 刷新当前音乐集合
 */
fun MyView.refreshCurrentMusic(
    mMediaDB: MediaDatabase,
    effectOperateType: EffectOperateType,
) {
    this.fxMediaDatabase = mMediaDB
    // The sync centre receives the database's sound list; the listener is notified only if one is
    // set.
    GetAVSyncCenter().setSounds(mMediaDB.soundList)
    if (this.iMediaListener != null) {
        iMediaListener!!.onEffectRefreshComplete(effectOperateType)
    }
}

/**
 * 刷新音量
 */
fun MyView.refreshVideoVolume(progress: Int) {
    // The progress percentage is scaled to 0–1; for example, 50 becomes 0.5.
    GetAVSyncCenter().setVideoVolume(progress / 100f)
}

/**
 * 空实现，不做任何处理
 */
fun MyView.refreshVideoVolume(progress: Int, trackIndex: Int) {

}
fun MyView.refreshMusicVolume(progress: Int) {
    // Music volume uses the same percentage-to-fraction scaling as the video volume.
    GetAVSyncCenter().setMusicVolume(progress / 100f)
}
