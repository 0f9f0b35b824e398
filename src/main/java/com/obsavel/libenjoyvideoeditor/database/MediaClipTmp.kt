/*
 * Holds one media clip's settings in a serializable data class: its source file, cover image,
 * type, size, timing, original dimensions, own volume, and optional edit, background, effect,
 * engine and sound details.
 */
package com.obsavel.libenjoyvideoeditor.database

import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import render.MediaType

import java.io.Serializable

data class MediaClipTmp(
    @JvmField internal var index: Int = 0,
    @JvmField internal var path: String? = null,
    //视频封面
    @JvmField internal var cacheImagePath: String? = null,
    @JvmField internal var fileSize: Long = 0L,
    @JvmField internal var isMute: Boolean = false,
    @JvmField internal var mediaType: MediaType = MediaType.Unknown,
    //媒体长度
    @JvmField internal var duration: Long = 0L,
    // 媒体开始时间
    @JvmField internal var startTime: Long = 0L,
    // 媒体结束时间
    @JvmField internal var endTime: Long = 0L,
    //原视频宽度
    @JvmField internal var mediaWidth: Int = 0,
    //原视频高度
    @JvmField internal var mediaHeight: Int = 0,
    //视频自带声音大小
    @JvmField internal var videoVolume: Int = 100,
    @JvmField internal var editInfo: EditInfo? = null,
    // 背景信息
    @JvmField internal var bgInfo: BgInfo? = null,
    @JvmField internal var fxMediaInfo: FxMediaInfo? = null,
    @JvmField internal var newEngineInfo: NewEngineInfo? = null,
    @JvmField internal var videoSound: SoundEntity? = null
) : Serializable
