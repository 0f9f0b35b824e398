/*
 * Holds the full state of one text overlay: its timing, colors, outline, font, scale, offset and
 * rotation, grid and subtitle settings, and a list of move-drag entries. As a data class over
 * BaseEntity, its constructor properties feed the generated equals, hashCode, copy and toString,
 * but the body properties do not. Array properties such as matrix_value and border are compared by
 * reference in equals, and copy is shallow, so a copy shares those arrays and moveDragList. The
 * only logic, getMoveDragEntity, reads moveDragList to pick the entry covering a given time.
 * Outside the list's span it clamps to the first or last entry.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import android.graphics.Color

/**
 * Description:　引擎中的文字按照顺序排列，
 * uuid：引擎中放入顺序。
 * id：列表中布局时候。
 */
data class TextEntity(
        var uuid: Int = 1,
        @JvmField var id: Int = 0, //id 跟随分类
        @JvmField var sort: Int = 0,
        @JvmField var TextId: Int = 0,//特效Id
        @JvmField var isCoverText: Boolean = false, //true,该字幕在素材上  false代表是文字字幕
        @JvmField var isMarkText: Boolean = false, //是否经过编辑的水印文字标签

        @JvmField var title: String? = null,//瞬时文字标题 需要title画到 record上
        @JvmField var startTime: Float = 0f, //起始时间
        @JvmField var endTime: Float = 0f,  //结束时间
        @JvmField internal var spacing: Float = 0f, //字间距-瞬时文字
        @JvmField var size: Float = 0f,        //字体大小 - 瞬时文字

        /*描边*/
        @JvmField var color: Int = Color.WHITE,   //文字的颜色
        @JvmField var color_process: Int = 0,        //颜色渐变
        @JvmField var outline_width: Int = 9, //描边：0-99
        @JvmField var outline_color: Int = Color.BLACK,  //描线
        @JvmField var text_width: Int = 0,               //文字原宽度
        @JvmField var text_height: Int = 0,              //文字原始高度

        @JvmField var font_type: String = "0",               //FREETYPE字体
        @JvmField var scale_sx: Float = 1.0f,             //缩放x
        @JvmField var scale_sy: Float = 1.0f,             //缩放y
        @JvmField var offset_x: Float = 0f,               //偏移x
        @JvmField var offset_y: Float = 0.0f,                //偏移y
        @JvmField internal var change_x: Float = 0.0f,
        @JvmField internal var change_y: Float = 0.0f,
        @JvmField internal var rotate: Float = 0f,                 //旋转

        @JvmField var rotate_rest: Float = 0f,            //旋转休息
        @JvmField var rotate_init: Float = 0f,            //旋转初始化
        @JvmField internal var rotate_degrees: Float = 0f,         //旋转角

        @JvmField internal var config_offset_x: Float = 0.0f,            //起始偏移x
        @JvmField internal var config_offset_y: Float = 0.0f,            //起始偏移y
        @JvmField internal var config_size: Float = 0.0f,

        @JvmField var matrix_value: FloatArray = FloatArray(9),

        @JvmField var cellWidth: Int = 0,                    // n,cellWidth/cellHeight，网格文字相关属性 - 瞬时文字
        @JvmField var cellHeight: Int = 0,                  //n,
        @JvmField var hightLines: Int = 0,                   //n,行数

        @JvmField var border: IntArray = IntArray(4),           //n,边框
        @JvmField internal var textModifyViewPosX: Float = 0f,        //n,修改文字的编辑框的X坐标，每次进入修改界面都会做记录
        @JvmField internal var textModifyViewPosY: Float = 0f,        //n,修改文字的编辑框的Y坐标，每次进入修改界面都会做记录
        @JvmField internal var textModifyViewWidth: Float = 0f,       //修改文字的编辑框的宽度
        @JvmField internal var textModifyViewHeight: Float = 0f,      //修改文字的编辑框的高度
        @JvmField var moveDragList: ArrayList<FxMoveDragEntity> = ArrayList(),  //移动拖动列表 - 瞬时文字

        @JvmField var effectMode: Int = 0,    //取值： 0正常模式  1表情 2水印 3字幕 4瞬时文字 5网格文字
        @JvmField var subtitleU3dId: Int? = 0,      //字幕的u3dId
        @JvmField var subtitleU3dPath: String? = null,   //字幕的u3d路径
        @JvmField internal var subtitleDuration: Float = 0f,     //3D字幕时长
        @JvmField internal var subtitleEditorTime: Float = 0f,   //shader动画时长/动效文件时间

        @JvmField internal var subtitleWidth: Float = 0f,        //字幕的原始宽度 3D字幕的目标宽度
        @JvmField internal var subtitleHeight: Float = 0f,       //字幕的原始高度 3D字幕的目标高度
        @JvmField var subtitleTextPath: String? = null,  //文字
        @JvmField internal var subtitleTextWidth: Float = 0f,    //文字的原始宽度
        @JvmField internal var subtitleTextHeight: Float = 0f,   //文字的原始高度

        @JvmField var subtitleTextAlign: Int = 0,        //字幕的初始位置
        @JvmField internal var subtitleTextAlignInit: Int = 0,    //字幕的初始位置
        @JvmField var subtitleIsFadeShow: Int = 0,      //是否是淡入淡出效果(0代表不是)

        @JvmField var subtitleScale: Float = 0f,
        @JvmField internal var subtitleInitScale: Float = 0f,
        @JvmField internal var subtitleInitGravity: Int = 0,
        @JvmField internal var subtitleInitIsGravity: Int = 0,      //0代表不用初始的对齐方式
        @JvmField internal var subtitleScale_init_new: Float = 0f,  //记录保存这时文字编辑框的宽度(和初始的宽度做比较得到缩放比例)
        @JvmField internal var subtitleScale_size_new: Float = 0f, //字幕初始大小为subtitleWidth/subtitleHeight

        @JvmField var isBold: Boolean = false,        //是否粗体
        @JvmField var isShadow: Boolean = false,        //是否有阴影
        @JvmField var isSkew: Boolean = false,        //是否是斜体
        @JvmField var textAlpha: Int = 255,    //透明度
        @JvmField var mirrorType: Int = 0,    //取值：0正常 1垂直翻转 2水平翻转 3水平垂直翻转

        @JvmField var fxDynalTextEntity: FxDynalTextEntity? = null,

        @JvmField internal var startColor: Int = 0,
        @JvmField internal var endColor: Int = 0,
        @JvmField internal var direction: Int = 0,

        @JvmField internal var outline_startcolor: Int = 0,
        @JvmField internal var outline_endcolor: Int = 0,
        @JvmField internal var outline_direction: Int = 0





        ) : BaseEntity() {

        //用于保存文字的尺寸，设置文字大小时回显
        @JvmField var textSize = 0F
        // Because these properties are declared in the body, they stay out of the generated
        // equals, hashCode, toString and copy. So copy() resets them to their defaults, and two
        // entities that differ only here compare equal. @JvmField exposes each one to Java as a
        // plain field without accessors.
        @JvmField var textColor = 0
        @JvmField var textRotation = 0
        @JvmField var textPosX = 0f
        @JvmField var textPosY = 0f
        @JvmField var textFontType : String? = null
        @JvmField var textFontSize = 0f
        @JvmField var scale = 0f

        //渐变方向
        public enum class GRADIENTS_DIRECTION {
                /**
                 * Ordinals follow declaration order, from LEFT_TO_RIGHT as 0 to BOTTOM_TO_TOP as
                 * 7, so any mapping based on ordinals shifts if constants are reordered or
                 * inserted.
                 */
                LEFT_TO_RIGHT , RIGHT_TO_LEFT , LEFTTOP_TO_RIGHTBOTTOM , LEFTBOTTOM_TO_RIGHTTOP , RIGHTTOP_TO_LEFTBOTTOM , RIGHTBOTTOM_TO_LEFTTOP , TOP_TO_BOTTOM , BOTTOM_TO_TOP
        }



        /**
         * 从移动列表中获取时间time对应的位置、角度、大小等初始信息
         */
        fun getMoveDragEntity(time : Float) : FxMoveDragEntity? {
                // The lookup assumes moveDragList is sorted by time with ascending endTime values;
                // an empty list skips straight to the null return.
                val count = this.moveDragList.size
                if (count > 0) {
                        // startTime is read only from the first entry and is then reused as the
                        // running lower bound of the loop below.
                        var fxMoveDragEntity = moveDragList[0]
                        var startTime = fxMoveDragEntity.startTime
                        // Times at or before the first entry's start clamp to that entry; for
                        // example, time 0.5 returns the first entry when it starts at 1.0.
                        if (time <= startTime) {
                                return fxMoveDragEntity
                        }
                        // Times at or past the last entry's end clamp to the last entry, so with a
                        // single entry every time returns that entry.
                        fxMoveDragEntity = moveDragList[count - 1]
                        var endTime = fxMoveDragEntity.endTime
                        if (time >= endTime) {
                                return fxMoveDragEntity
                        }
                        // Each item covers the half-open range from the previous item's endTime up
                        // to its own endTime, so an item's own startTime is never read and gaps go
                        // to the later item. For example, with entries 0–2 and 3–5, time 2.5 fails
                        // the first range [0,2), then matches [2,5) and returns the second entry.
                        for (item in this.moveDragList) {
                                endTime = item.endTime
                                if (time >= startTime && time < endTime) {
                                        return item
                                }
                                // Moving the lower bound up to this item's endTime keeps the
                                // ranges contiguous; only the first pass uses the first entry's
                                // startTime.
                                startTime = endTime
                        }
                }
                // Reached for an empty list, or when endTime values are not ascending, so that no
                // range contains the time.
                return null

        }
}
