/*
 * Holds the saved settings of one Unity 3D effect placed on the timeline: its asset path, start
 * and end times, attached sounds, size, scale, rotation, offsets, a nine-value matrix and drag
 * records. Every property is a mutable constructor parameter with a default, so an instance built
 * with no arguments is valid.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

data class FxU3DEntity(
    var uuid: Int = 1,
    @JvmField internal var index: Int = -1,
    @JvmField var id: Int = 0,
    @JvmField internal var sort: Int = 0,
    @JvmField var fxId: Int = 0,
    @JvmField internal var name: String = "",
    @JvmField var u3dFxPath: String? = null, //unity 3D 素材地址
    @JvmField var startTime: Float = 0.0f,
    @JvmField var endTime: Float = 0.0f,
    @JvmField internal var duration: Int = 0,
    @JvmField var u3dFxSoundArr: ArrayList<FxU3DSoundEntity> = ArrayList(),
    @JvmField var fxType: Int = 1,
    @JvmField internal var fxEditorTime: Float = 0f,
    @JvmField internal var fxWidth: Float = 0f,
    @JvmField internal var fxHeight: Float = 0f,
    @JvmField var fxIsFadeShow: Int = 0,   //是否淡入淡出显示
    @JvmField var fxScale: Float = 0f,
    @JvmField internal var fxInitScale: Float = 0f,
    @JvmField internal var fxInitGravity: Int = 0,
    @JvmField internal var fxInitIsGravity: Int = 0,
    //fx layout init
    @JvmField var offset_x: Float = 0.0f,
    @JvmField var offset_y: Float = 0.0f,
    @JvmField internal var rotate: Float = 0.0f,
    @JvmField var rotate_rest: Float = 0.0f,
    @JvmField var rotate_init: Float = 0.0f,
    @JvmField var fx_width: Int = 0,
    @JvmField var fx_height: Int = 0,
    @JvmField var matrix_value: FloatArray = FloatArray(9),
    @JvmField var cellWidth: Int = 0,
    @JvmField var cellHeight: Int = 0,
    @JvmField var fxModifyViewWidth: Float = 0f,
    @JvmField internal var fxModifyViewHeight: Float = 0f,
    @JvmField internal var moveDragList: List<FxMoveDragEntity> = ArrayList()
) : BaseEntity()
