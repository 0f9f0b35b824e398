package com.obsavel.libenjoyvideoeditor.database

import java.io.Serializable

/** EditInfo - 视频编辑信息 */
data class EditInfo(
    @JvmField internal var rotation: Int = 0,
    //视频旋转角度
    @JvmField internal var lastRotation: Int = 0,        //上一次的旋转角度
    @JvmField internal var isFFRotation: Boolean = false,
    //是否使用FF命令旋转该视频
    @JvmField internal var isZoomClip: Boolean = false,  //是否已经缩放剪切
    @JvmField internal var isAppendClip: Boolean = false,//是否已经添加视频缩放剪切
    @JvmField internal var isAppendCover: Boolean = false, //是否已经添加视频裁剪
    @JvmField internal var isVideoReverse: Boolean = false, //视频是否已经倒序
    @JvmField internal var isClipMirrorH: Boolean = false, //视频是否已经镜像
    @JvmField internal var videoPlaySpeed: Float = 1.0f,  //视频文件播放的倍数
    @JvmField internal var video_rotate: Int = 0,    //视频旋转
    @JvmField internal var topleftXLoc: Int = 0,     //控件左上角在编辑界面的位置x
    @JvmField internal var topleftYLoc: Int = 0,     //控件左上角在编辑界面的位置y
    @JvmField internal var adjustWidth: Int = 0,     //图片素材编辑的宽度
    @JvmField internal var adjustHeight: Int = 0,     //图片素材编辑的高度
    @JvmField internal var adjustInfo: AdjustInfo? = null   //调色参数
) : Serializable
