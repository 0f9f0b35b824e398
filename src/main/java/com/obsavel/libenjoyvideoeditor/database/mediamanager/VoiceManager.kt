/*
 * Manages voice-over clips on a MediaDatabase. addVoice creates a blank, deletable voice entry,
 * and addVoiceEntity inserts it into voiceList and keeps that list sorted by gVideoStartTime. It
 * also fits the clip's end between its start and the next voice or the project end, removing the
 * clip when the gap is under 150. getVoiceByTime looks entries up and deleteVoice removes them.
 * The MyView helpers push the list and the volume to the AV sync center.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import java.util.Collections
import java.util.Comparator
import render.EditorConfig

fun MediaDatabase.addVoice(gVideoStartTime: Int): SoundEntity? {

    val soundEntity = SoundEntity()
    soundEntity.uuid = serialUUID
    soundEntity.name = ""
    soundEntity.path = ""
    soundEntity.isVoice = true
    soundEntity.isVoiceChanged = false
    soundEntity.isLoop = false
    soundEntity.deletable = true

    // Null means addVoiceEntity rejected the clip, and deleteVoice has already removed it.
    return if (addVoiceEntity(soundEntity, gVideoStartTime)) {
        soundEntity
    } else {
        null
    }
}

fun MediaDatabase.addVoiceEntity(soundEntity: SoundEntity, gVideoStartTime: Int): Boolean {

    soundEntity.gVideoStartTime = gVideoStartTime.toLong()

    // With audio disabled, the clip takes the volume of the first music entry, else of the first
    // voice; with both lists empty its own volume stays.
    if (!EditorConfig.enableAudio) {
        if (mMediaCollection.soundList.size > 0) {
            soundEntity.volume = mMediaCollection.soundList[0].volume
        } else if (mMediaCollection.voiceList.size > 0) {
            soundEntity.volume = mMediaCollection.voiceList[0].volume
        }
    }

    mMediaCollection.voiceList.add(soundEntity)

    // Start times are truncated to Int before comparing.
    Collections.sort(mMediaCollection.voiceList,
        object : Comparator<SoundEntity> {
            override fun compare(o1: SoundEntity, o2: SoundEntity): Int {
                return o1.gVideoStartTime.toInt().compareTo(o2.gVideoStartTime.toInt())
            }
        })

    val index = mMediaCollection.voiceList.indexOf(soundEntity)
    val voiceSize = mMediaCollection.voiceList.size
    // This local shadows the property and holds the total scaled by 1000 to the units of
    // gVideoStartTime.
    val mediaTotalTime = (mediaTotalTime * 1000).toLong()
    if (voiceSize == 1 || index == voiceSize - 1) {// 只有一个配音或处于末尾位置

        // E.g. total 10000 and start 9900 leave 100, under the 150 minimum. The clip is then
        // removed, which also deletes its file if deletable, and false is returned.
        if (mediaTotalTime - gVideoStartTime < 150) {// 时长太小了
            deleteVoice(soundEntity)
            return false
        }

        // The end is the start plus the clip's own length (end_time - start_time) when it fits,
        // else the limit; e.g. length 3000 at start 2000 with total 4000 gives 4000.
        soundEntity.gVideoEndTime = if (soundEntity.end_time - soundEntity.start_time < mediaTotalTime - soundEntity.gVideoStartTime) {
            soundEntity.gVideoStartTime + (soundEntity.end_time - soundEntity.start_time)
        } else {
            mediaTotalTime
        }
    } else {// 后面还有配音，结束时间不超过下一个配音的开始时间
        val nextVoiceEntity = mMediaCollection.voiceList[index + 1]
        val nextVoiceEntityStartTime = nextVoiceEntity.gVideoStartTime
        // The same 150 minimum, measured to the next voice's start, which also caps this clip's
        // end.
        if (nextVoiceEntityStartTime - gVideoStartTime < 150) {
            deleteVoice(soundEntity)
            return false
        }

        soundEntity.gVideoEndTime =
            if (soundEntity.end_time - soundEntity.start_time < nextVoiceEntityStartTime - soundEntity.gVideoStartTime) {
                soundEntity.gVideoStartTime + (soundEntity.end_time - soundEntity.start_time)
            } else {
                nextVoiceEntityStartTime
            }
    }

    return true
}

fun MediaDatabase.deleteVoice(soundEntity: SoundEntity) {

    if (soundEntity.deletable) {
        FileUtil.deleteAll(soundEntity.path) // 删除配音
    }

    mMediaCollection.voiceList.remove(soundEntity)
}

fun MediaDatabase.getVoiceByTime(nowTime: Int): SoundEntity? {
    for (voiceEntity in voiceList) {
        // Half-open range; the first match in list order is returned.
        if (nowTime >= voiceEntity.gVideoStartTime && nowTime < voiceEntity.gVideoEndTime) {
            return voiceEntity
        }
    }

    return null
}

fun MyView.refreshCurrentVoice(mMediaDB: MediaDatabase, effectOperateType: EffectOperateType) {

    fxMediaDatabase = mMediaDB

    GetAVSyncCenter().updateVoiceList(mMediaDB.voiceList)

    val iMediaListener = iMediaListener
    // The listener is notified only when one is set.
    iMediaListener?.onEffectRefreshComplete(effectOperateType)
}

/**
 * 配乐-配音音量调节
 *
 * @param progress 音量值
 */
fun MyView.refreshVoiceVolume(progress: Int) {
    // Progress is divided by 100, e.g. 50 gives 0.5.
    GetAVSyncCenter().setVoiceVolume(progress / 100f)
}
