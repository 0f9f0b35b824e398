package com.obsavel.libenjoyvideoeditor.database;

import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew;
import com.obsavel.libenjoyvideoeditor.database.entity.FxVideoCollageProperty;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;

import java.io.Serializable;
import java.util.ArrayList;

import render.MediaType;

/**
 * 媒体片段（视频或图片）。
 * duration/startTime/endTime 为毫秒，startTime 与 endTime 同为 0 表示未裁剪；
 * trim*、fxDuration、effectDuration 与 gVideo* 时间轴位置为秒。
 */
public class MediaClip implements Serializable, Cloneable {

    public int uuid = 1;
    public int id;
    //在片段集合中的下标
    public int index;
    public int fxIndex;
    public int errCode;
    public int addMadiaClip;

    public String path;
    public String cacheImagePath;
    public long fileSize;
    // VideoEditData.VIDEO_TYPE / IMAGE_TYPE
    public int mediaType;
    public MediaType mediaClipType = MediaType.Unknown;

    public long duration;
    //主题改时长前用户设置的时长，0 表示没有
    public long durationTmp;
    public long startTime;
    public long endTime;
    public float trimStartTime;
    public float trimEndTime;
    public float fxDuration;
    public float videoPlaySpeed = 1.0f;
    public int videoVolume = 100;
    public int videoVolume_bak = 100;
    public boolean isAudioValid = true;
    public SoundEntity videoSound;

    //显示尺寸（按旋转交换宽高）与原始尺寸
    public int video_w;
    public int video_h;
    public int video_w_real;
    public int video_h_real;
    public int video_w_real_cache_image;
    public int video_h_real_cache_image;
    public int video_rotate;
    public int width;
    public int height;

    //编辑信息
    public int rotation;
    public int lastRotation;
    public int rotationNew;
    public boolean isZoomClip;
    public boolean isAppendClip;
    public boolean isAppendCover;
    public boolean isVideoReverse;
    public boolean isClipMirrorH;
    public int topleftXLoc;
    public int topleftYLoc;
    public int adjustWidth;
    public int adjustHeight;
    public int picWidth;
    public int picHeight;
    public float[] lastMatrixValue;

    //调色参数
    public float luminanceAdjustVal;
    public float contrastAdjustVal;
    public float saturationAdjustVal;
    public float sharpnessAdjustVal;
    public float temperatureAdjustVal;
    public float hueAdjustVal;
    public float shadowHighlightAdjustVal;
    public float vignetteAdjustVal;

    //背景
    public String imageBKPath;
    public int imageBKBlurValue;
    public boolean isUseColor;
    public float red_value = -1f;
    public float green_value = -1f;
    public float blue_value = -1f;

    //转场
    public FxTransEntityNew fxTransEntityNew;
    public boolean hasEffect;
    public int effectID = -1;
    public String effectPath;
    public int effectMode;
    public float effectDuration;
    public float gVideoEffectStartTime;
    public float gVideoEffectEndTime;
    public float gVideoClipStartTime;
    public float gVideoClipEndTime;

    //滤镜
    public FxFilterEntity fxFilterEntity;
    public boolean hasFiterEffect;
    public int fiterEffectID = -1;
    public String filterEffectPath;
    public float filterPower = 1.0f;

    //拼贴与主题
    public boolean isVideoCollageClip;
    public String videoCollageEffectPath;
    public ArrayList<FxVideoCollageProperty> videoCollageProperties;
    public FxThemeU3DEffectEntity u3dEffectEntityPinP;
    public boolean isNewEngineHeadTailText;
    public String newEngineHeadEffectPath = "";
    public String newEngineHeadEffectText = "";

    //幻灯片文字
    public ArrayList<TextEntity> textList = new ArrayList<>();
    public float textStartTime;

    public int getDuration() {
        return (int) duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    /** 片段在时间轴上的起点，毫秒 */
    public long getGVideoClipStartTime() {
        return (long) (gVideoClipStartTime * 1000);
    }

    public long getGVideoClipEndTime() {
        return (long) (gVideoClipEndTime * 1000);
    }

    public void setGVideoClipStartTime(float seconds) {
        gVideoClipStartTime = seconds;
    }

    public void setGVideoClipEndTime(float seconds) {
        gVideoClipEndTime = seconds;
    }

    /** 片段在时间轴上的显示区间，秒 */
    public float getClipDisplayStartTime() {
        return gVideoClipStartTime;
    }

    public float getClipDisplayEndTime() {
        return gVideoClipEndTime;
    }

    /** 播放位置（毫秒，已按变速显示）对应的源文件时长 */
    public long getRealTime(int position) {
        return (long) (position * videoPlaySpeed);
    }

    /** 按变速后在时间轴上的显示时长，秒 */
    public float getDisplayDuration() {
        return fxDuration / videoPlaySpeed;
    }

    public int getMaxWidthHeight() {
        return Math.max(video_w_real, video_h_real);
    }

    public int getMinWidthHeight() {
        return Math.min(video_w_real, video_h_real);
    }

    public boolean isHasTrans() {
        return fxTransEntityNew != null && (fxTransEntityNew.transId > -1 || fxTransEntityNew.effectPath != null);
    }

    /** 背景色，各分量 0..1；全为 -1 表示毛玻璃背景 */
    public void setClipImageBKFxColor(float red, float green, float blue) {
        isUseColor = true;
        red_value = red;
        green_value = green;
        blue_value = blue;
    }

    public void setVideoCollageProperties(ArrayList<FxVideoCollageProperty> properties) {
        videoCollageProperties = properties;
    }

    /** 浅复制，与原片段共用文字、转场、滤镜等对象 */
    public MediaClip copy() {
        try {
            return (MediaClip) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
