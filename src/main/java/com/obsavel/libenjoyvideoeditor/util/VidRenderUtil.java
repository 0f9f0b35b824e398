/*
 * Constant holder with no behaviour: integer codes that name which effect category a render
 * refresh targets, three codes for the scope of effect initialisation, and a name string for the
 * watermark. A private constructor and the single INSTANCE field mean no other object of this
 * class is created, and the class holds no mutable state.
 */
package com.obsavel.libenjoyvideoeditor.util;

public final class VidRenderUtil {
   public final static String WATERMARK = "WaterMark";
   //刷新指定效果
   public static final int EFFECT_REFRESH_ALL = 0;//全部效果均刷新
   public static final int EFFECT_REFRESH_TEXT = 1;//文字效果刷新
   public static final int EFFECT_REFRESH_MEDIA_CLIPS = 2;//视频裁剪刷新
   public static final int EFFECT_REFRESH_LOGO = 3;//视频Logo刷新
   public static final int EFFECT_REFRESH_STICKER = 4;//视频模板刷新
   public static final int EFFECT_REFRESH_VIDEO_VOLUME = 5;//视频原声刷新
   public static final int EFFECT_REFRESH_DRAW_STICKER = 6;//视频画中画刷新
   public static final int EFFECT_REFRESH_WATERMARK_STICKER = 7;//视频水印挂件效果刷新
   public static final int EFFECT_REFRESH_THEME_STICKER = 8;//视频转场挂件效果刷新
   public static final int EFFECT_REFRESH_CAMERA = 9;//视频镜头特效刷新
   public static final int EFFECT_REFRESH_THEME_U3D = 10;//视频Theme U3D效果刷新
   public static final int EFFECT_REFRESH_SUBTITLE_STYLE = 11;//视频字幕主题效果刷新
   public static final int EFFECT_REFRESH_FX_U3D = 12;//视频FX U3D效果刷新
   public static final int EFFECT_REFRESH_GIF_STICKER=13; //视频GIF挂件效果刷新
   public static final int EFFECT_REFRESH_DYNAL_TEXT=14;  //动态文字挂件效果刷新
   public static final int EFFECT_REFRESH_MARK_STICKER=15 ; //mark帖纸效果
   public static final int EFFECT_REFRESH_ADJUST_FILTER=16;      //画面效果调节
   public static final int EFFECT_REFRESH_MOSAIC_WATERMARK=17;      //马赛克水印
   public static final int EFFECT_REFRESH_FILTER = 18;//视频滤镜刷新
   public static final int EFFECT_REFRESH_VIDEO_STICKER = 19;//视频液体特效刷新
   public static final int EFFECT_REFRESH_GLOBAL_FILTER = 20;//视频全局滤镜刷新


   /**
    * Scope codes: 0 covers all, 1 local, 2 global.
    */
   public final static int EFFECT_INIT_TYPE_ALL = 0;
   public final static int EFFECT_INIT_TYPE_LOCAL = 1; //局部变量
   public final static int EFFECT_INIT_TYPE_GLOBAL= 2; //全局变量


   /**
    * Eagerly created at class load; with no instance fields it carries no state of its own.
    */
   public static final VidRenderUtil INSTANCE = new VidRenderUtil();

   private VidRenderUtil() {

   }
}
