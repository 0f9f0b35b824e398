/*
 * Keeps the project's audio in two lists on mMediaCollection. Background and clip audio go in
 * soundList, and sound effects go in voiceList, which is kept sorted by gVideoStartTime.
 * addCameraClipAudio rebuilds the camera entries in soundList from each clip's videoSound through
 * addClipAudio, and upCameraClipAudio turns those entries into ordinary sounds. addSoundEffect
 * goes through addSoundEntity, which trims each effect so it ends before the next effect or the
 * project end. The MyView functions push the edited voiceList or a volume to the sync center.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import hl.productor.aveditor.MediaSourceInfo
import render.EditorConfig
import render.MediaType
import java.util.ArrayList
import java.util.Collections

/**
 * 更新cmaraVideo 音频
 */
fun MediaDatabase.addCameraClipAudio() {
    // This runs only when isCameraAudio is set. The flag is cleared here and set again only if
    // some clip still has a videoSound.
    if (!isCameraAudio) {
        return
    }
    isCameraAudio = false
    // Takes the volume from the first entry of the old soundList, camera or not, so it can be put
    // back on the rebuilt list's first entry; -1 means the list was empty.
    var volume = -1
    val tempSoundList: ArrayList<SoundEntity> = ArrayList()
    val oldSoundList = mMediaCollection.soundList
    // Removes every isCamera entry; the other sounds keep their order.
    for (s in oldSoundList) {
        if (volume == -1) {
            volume = s.volume
        }
        if (!s.isCamera) {
            tempSoundList.add(s)
        }
    }
    mMediaCollection.soundList = tempSoundList
    var time: Long = 0
    // time is the clip's start on the timeline, and each camera sound spans [time, time + duration
    // - 1]; a clip at 5000 with duration 3000 covers 5000..7999.
    for (mMediaClip in mMediaCollection.clipArray) {
        var soundEntity: SoundEntity? = mMediaClip.videoSound
        if (soundEntity != null) {
            isCameraAudio = true
            addClipAudio(
                soundEntity.soundId, soundEntity.name,
                soundEntity.path,
                soundEntity.start_time.toLong(), soundEntity.end_time.toLong(),
                soundEntity.duration.toLong(),
                true,
                time,
                time + mMediaClip.duration - 1,
                true, false
            )
        }
        // An image clip moves time forward by its duration. It adds its transition length below
        // only if it is not the first clip and has a transition.
        if (mMediaClip.mediaClipType == MediaType.Image) {
            time += mMediaClip.duration
        }

        var tempTime: Long = 0;
        if (mMediaClip.mediaClipType == MediaType.Image) {
            if (mMediaClip.index <= 0) {
                continue
            }
            var fxTransEntityNew = mMediaClip.fxTransEntityNew
            // A transition counts only if it has transId above -1 or an effectPath; otherwise the
            // image adds no extra time.
            if (fxTransEntityNew == null || (fxTransEntityNew.transId <= -1 && fxTransEntityNew.effectPath == null)) {
                continue
            }
            // The transition duration is scaled by 1000 and truncated, so 0.5 becomes 500.
            var transTime = (fxTransEntityNew.duration * 1000)
            tempTime = transTime.toInt().toLong()
        } else {
            // An untrimmed video, with startTime and endTime both 0, adds its full duration; a
            // trimmed one adds endTime - startTime, so 1000..4000 adds 3000.
            if (mMediaClip.startTime == 0L && mMediaClip.endTime == 0L) {
                tempTime = mMediaClip.duration.toLong()
            } else {
                tempTime = mMediaClip.endTime - mMediaClip.startTime
            }
        }

        time += tempTime
    }
    // Puts the saved volume back on the first entry of the rebuilt list.
    if (mMediaCollection.soundList.size > 0 && volume >= 0) {
        mMediaCollection.soundList[0].volume = volume
    }
}

/**
 * 添加音频
 */
fun MediaDatabase.addClipAudio(
    soundId: Int,
    name: String?,
    path: String?,
    start_time: Long,
    end_time: Long,
    time: Long,
    isLoop: Boolean,
    gVideoStartTime: Long,
    gVideoEndTime: Long,
    isCamera: Boolean,
    isTheme: Boolean
): SoundEntity {
    var soundEntity = SoundEntity()
    soundEntity.uuid = serialUUID
    soundEntity.soundId = soundId
    soundEntity.name = name
    soundEntity.path = (path)
    soundEntity.local_path = (path)
    soundEntity.start_time = start_time
    // If end_time is not after start_time, it falls back to the full length: start 0, end 0 and
    // time 9000 give end_time 9000.
    if (end_time <= start_time) {
        soundEntity.end_time = time
    }else{
        soundEntity.end_time = end_time
    }

    soundEntity.gVideoEndTime = gVideoEndTime
    soundEntity.gVideoStartTime = gVideoStartTime
    soundEntity.duration = time
    soundEntity.isLoop = isLoop
    soundEntity.isCamera = isCamera
    soundEntity.isTheme = isTheme
    // Camera audio starts at volume 0. When enableAudio is false, the block below overrides it
    // with the first soundList volume, or else the first voiceList volume.
    if (isCamera) {
        soundEntity.volume = 0
    }
    if (!EditorConfig.enableAudio) {
        if (mMediaCollection.soundList.size > 0) {
            //与其他的声音统一,和第一个一样的音量
            soundEntity.volume = mMediaCollection.soundList.get(0).volume
        } else if (mMediaCollection.voiceList.size > 0) {
            soundEntity.volume = mMediaCollection.voiceList.get(0).volume
        }
    }
    //增加一个音频
    mMediaCollection.soundList.add(soundEntity)
    return soundEntity
}

/**
 * 添加声音
 */
fun MediaDatabase.addSoundEffect(
    soundId: Int,
    materialPath: String,
    startTime: Int
): SoundEntity? {
    // path and originalPath both get the material path. All timing comes from addSoundEntity, and
    // null means it rejected the sound.
    val soundEntity = SoundEntity()
    soundEntity.uuid = serialUUID
    soundEntity.soundId = soundId
    soundEntity.path = materialPath
    soundEntity.originalPath = materialPath
    //设置开始时间
    if (!addSoundEntity(soundEntity, startTime)) {
        return null
    }
    return soundEntity
}

/**
 * add sound
 *
 * @return false 失败 ，true 成功
 */
fun MediaDatabase.addSoundEntity(
    soundEntity: SoundEntity,
    startTime: Int
): Boolean {
    var arrayList: MutableList<SoundEntity>?
    soundEntity.gVideoStartTime = startTime.toLong()
    if (!EditorConfig.enableAudio) {
        if (mMediaCollection.soundList.size > 0) {
            //与其他的声音统一,和第一个一样的音量
            soundEntity.volume = mMediaCollection.soundList.get(0).volume
        } else if (mMediaCollection.voiceList.size > 0) {
            soundEntity.volume = mMediaCollection.voiceList.get(0).volume
        }
    }
    // The entry is added and the list sorted before its duration is known, so indexOf can find its
    // successor. Every rejection below removes it again.
    arrayList = mMediaCollection.voiceList
    arrayList.add(soundEntity)
    // The start times are compared after truncation to Int.
    Collections.sort(arrayList) { obj, obj2 ->
        (obj.gVideoStartTime.toInt()).compareTo(obj2.gVideoStartTime.toInt())
    }

    // Reads the source length in ms, so end_time first covers the whole clip.
    var duration = MediaSourceInfo.getMediaSourceDurationMs(soundEntity.path);
    soundEntity.duration = duration.toLong()//设置音频资源长度，直接设置全部声音的长度
    var start_time = soundEntity.gVideoStartTime
    soundEntity.gVideoEndTime = start_time + duration
    soundEntity.end_time = soundEntity.gVideoEndTime - soundEntity.gVideoStartTime


    //长度为0时不添加
    if (duration == 0) {
        // A source of zero length is removed and reported as a failure.
        mMediaCollection.voiceList.remove(soundEntity)
        return false
    }

    var indexOf = mMediaCollection.voiceList.indexOf(soundEntity)
    var count = mMediaCollection.voiceList.size
    // mediaTotalTime scaled by 1000 serves as the project end in ms.
    var dataStartTime = (mediaTotalTime * 1000).toLong()
    //在第一个，或最后一个
    if (count == 1 || indexOf == count - 1) {
        // The effect is last or alone, so it needs at least 150 ms before the project end. With an
        // end of 10000, a start of 9900 is rejected; a start of 2000 with duration 5000 and an end
        // of 6000 ends at 6000.
        if (dataStartTime - start_time < 150) {
            mMediaCollection.voiceList.remove(soundEntity)
            return false
        }
        if (soundEntity.duration < dataStartTime - soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.duration + soundEntity.gVideoStartTime
        } else {
            soundEntity.gVideoEndTime = dataStartTime
        }
    } else {
        //在中间位置，与后面的声音比较
        var item_start_time = mMediaCollection.voiceList.get(indexOf + 1)
            .gVideoStartTime
        // The effect is in the middle, so the same 150 ms rule applies against the next effect's
        // start. A start of 1000 with the next at 1100 is rejected; otherwise the end is capped at
        // the next start.
        if (item_start_time - start_time < 150) {
            mMediaCollection.voiceList.remove(soundEntity)
            return false
        } else if (soundEntity.duration < item_start_time - soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.duration + soundEntity.gVideoStartTime
        } else {
            soundEntity.gVideoEndTime = item_start_time
        }
    }
    return true
}

/**
 * deleteSoundEffect
 * @param soundEntity SoundEntity
 */
fun MediaDatabase.deleteSoundEffect(soundEntity: SoundEntity) {
    // Removes the entry by equality and does nothing if it is not present.
    mMediaCollection.voiceList.remove(soundEntity)
}

/**
 * 根据时间获取声音
 * @param timeMs Int
 */

fun MediaDatabase.getSoundEffectByTime(timeMs: Int): SoundEntity? {
    var tempSoundEntity: SoundEntity? = null
    // Returns the first effect whose inclusive [gVideoStartTime, gVideoEndTime] contains timeMs.
    // Because the list is sorted, the earliest start wins, and the result is null when none
    // matches.
    for (soundEntity in voiceList) {
        if (timeMs.toLong() >= soundEntity.gVideoStartTime
            && timeMs.toLong() <= soundEntity.gVideoEndTime
        ) {
            tempSoundEntity = soundEntity;
            break;
        }
    }
    return tempSoundEntity
}

/**
 * 刷新声音，完成后通知监听
 * @param mMediaDB MediaDatabase
 * @param effectOperateType EffectOperateType
 */

fun MyView.refreshCurrentSoundEffect(
    mMediaDB: MediaDatabase,
    effectOperateType: EffectOperateType,
) {
    // The database is set first, then the voiceList goes to the sync center, and only then is the
    // listener told the operation type.
    setFxMediaDatabase(mMediaDB)
    GetAVSyncCenter()
        .setVoiceList(mMediaDB.voiceList)
    iMediaListener?.onEffectRefreshComplete(effectOperateType)
}

/**
 * 声音调节，按百分比设置音量
 *
 * @param soundVolume Int
 */

fun MyView.refreshSoundVolume(soundVolume: Int) {
    // Turns a percentage into a factor, so 50 becomes 0.5.
    GetAVSyncCenter()
        .setSoundVolume((soundVolume.toFloat() / 100))
}

/**
 * 更新cmaraVideo 音频
 */
fun MediaDatabase.upCameraClipAudio() {
    if (!isCameraAudio) {
        return
    }
    val iterator = mMediaCollection.soundList.iterator()
    while (iterator.hasNext()) {
        val soundEntity: SoundEntity = iterator.next()
        // Camera entries stay in soundList as ordinary sounds. With videoSound cleared and the
        // flag off, a later addCameraClipAudio returns at once.
        if (soundEntity.isCamera) {
            soundEntity.isCamera = false
        }
    }
    val it: Iterator<MediaClip> = mMediaCollection.clipArray.iterator()
    while (it.hasNext()) {
        var mMediaClip = it.next()
        if (mMediaClip.videoSound != null) {
            mMediaClip.videoSound = null
        }
    }
    isCameraAudio = false
}
