/*
 * Gathers a project's clips and each overlay layer (sounds, voices, several sticker kinds, text,
 * 3D effects, mosaics and filters) into separate lists inside one serializable container.
 */
package com.obsavel.libenjoyvideoeditor.database

import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity

import java.io.Serializable
import java.util.ArrayList

/**
 * This is not a data class, so equality is by identity, and each list starts empty rather than
 * null.
 */
class MediaCollection : Serializable {
    // 视频，图片剪辑列表
    internal var clipArray: ArrayList<MediaClip> = ArrayList()
    internal var soundList: ArrayList<SoundEntity> = ArrayList()
    /**
     * Voice entries use the same SoundEntity type as soundList but are kept in their own list.
     */
    internal var voiceList: ArrayList<SoundEntity> = ArrayList()
    /**
     * The sticker kinds share FxStickerEntity, so only the list an entity sits in tells them
     * apart.
     */
    internal var drawStickerList: ArrayList<FxStickerEntity> = ArrayList()
    internal var waterMarkStickerList: ArrayList<FxStickerEntity> = ArrayList()
    internal var stickerList: ArrayList<FxStickerEntity> = ArrayList()
    internal var gifStickerList: ArrayList<FxStickerEntity> = ArrayList()
    internal var videoStickerList: ArrayList<FxStickerEntity> = ArrayList()
    internal var markStickerList: ArrayList<FxStickerEntity> = ArrayList()
    internal var textList: ArrayList<TextEntity> = ArrayList()

    internal var fxU3DEntityList: ArrayList<FxU3DEntity> = ArrayList()

    /**
     * Unlike its neighbours this is a val, so its contents can change but the list itself can
     * never be replaced.
     */
    internal val mosaicList: ArrayList<MosaicParameter> = ArrayList()

    internal var filterList: ArrayList<FxFilterEntity> = ArrayList()

}
