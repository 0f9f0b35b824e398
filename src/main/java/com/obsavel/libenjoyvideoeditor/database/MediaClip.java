/*
 * Holds every setting of one clip in a project: the source file and its sizes, trim, speed and
 * volume, rotation and placement, colour adjustment, background, transition, filter, collage and
 * slideshow texts. Fields are public and most have no accessor. The methods convert units, turning
 * timeline seconds into ms and clip positions into source time through the speed, or derive a
 * value such as whether a transition is set. The class is Serializable and Cloneable, and copy()
 * gives a shallow clone.
 */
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
 * A video or image clip. duration/startTime/endTime are ms (startTime and endTime both 0: not
 * trimmed); trim*, fxDuration, effectDuration and the gVideo* timeline positions are seconds.
 */
public class MediaClip implements Serializable, Cloneable {

    /**
     * Starts at 1 on every new clip; a copy keeps the value of its source.
     */
    public int uuid = 1;
    public int id;
    // position in the clip list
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
    // the user's duration while a theme overrides it, 0 if none
    public long durationTmp;
    public long startTime;
    public long endTime;
    public float trimStartTime;
    public float trimEndTime;
    public int filterMode;
    public float fxDuration;
    /**
     * Must stay above 0, because getDisplayDuration divides by it and getRealTime scales by it;
     * 1.0 plays at normal speed.
     */
    public float videoPlaySpeed = 1.0f;
    public int videoVolume = 100;
    public int videoVolume_bak = 100;
    public boolean isAudioValid = true;
    public SoundEntity videoSound;

    // displayed size (sides swapped by rotation) and stream size
    public int video_w;
    public int video_h;
    public int video_w_real;
    public int video_h_real;
    public int video_w_real_cache_image;
    public int video_h_real_cache_image;
    public int video_rotate;
    public int width;
    public int height;

    // edit state
    public int rotation;
    public int lastRotation;
    public int rotationNew;
    public boolean isZoomClip;
    public boolean isAppendClip;
    public boolean isAppendCover;
    public boolean isVideoReverse;
    public boolean isClipMirrorH;
    /** Frame rate of a video clip as its decoder read it; 0 when unknown. */
    public float ffVideoRate;
    /** The clip was recorded by the app's camera. */
    public boolean isCameraClip;
    public int topleftXLoc;
    public int topleftYLoc;
    public int adjustWidth;
    public int adjustHeight;
    public int picWidth;
    public int picHeight;
    /**
     * Nine entries, the size of a 3×3 matrix's value array; copy shares this array with its
     * source.
     */
    public float[] lastMatrixValue = new float[9];

    // colour adjustment
    public float luminanceAdjustVal;
    public float contrastAdjustVal;
    public float saturationAdjustVal;
    public float sharpnessAdjustVal;
    public float temperatureAdjustVal;
    public float hueAdjustVal;
    public float shadowHighlightAdjustVal;
    public float vignetteAdjustVal;

    // background
    public String imageBKPath;
    public int imageBKBlurValue;
    public boolean isUseColor;
    public float red_value = -1f;
    public float green_value = -1f;
    public float blue_value = -1f;

    // transition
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

    // filter
    public FxFilterEntity fxFilterEntity;
    public boolean hasFiterEffect;
    public int fiterEffectID = -1;
    public String filterEffectPath;
    public float filterPower = 1.0f;

    // collage and theme
    public boolean isVideoCollageClip;
    public String videoCollageEffectPath;
    public ArrayList<FxVideoCollageProperty> videoCollageProperties;
    public FxThemeU3DEffectEntity u3dEffectEntityPinP;
    public boolean isNewEngineHeadTailText;
    public String newEngineHeadEffectPath = "";
    public String newEngineHeadEffectText = "";

    // slideshow texts
    public ArrayList<TextEntity> textList = new ArrayList<>();
    public float textStartTime;

    /**
     * Narrows the long to an int, so values above 2147483647 ms wrap to negative numbers.
     */
    public int getDuration() {
        return (int) duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    /** Timeline position in ms. */
    public long getGVideoClipStartTime() {
        // Converts seconds to ms, cut toward zero: 2.0019 s gives 2001 ms.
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

    /** The clip's span on the timeline, seconds. */
    public float getClipDisplayStartTime() {
        return gVideoClipStartTime;
    }

    public float getClipDisplayEndTime() {
        return gVideoClipEndTime;
    }

    /** Source time for a position (ms) on the speed-adjusted clip. */
    public long getRealTime(int position) {
        // Scales by the speed and truncates: position 1500 ms at speed 2.0 is 3000 ms into the
        // source, and at speed 0.5 it is 750 ms.
        return (long) (position * videoPlaySpeed);
    }

    /** Length on the timeline after the speed change, seconds. */
    public float getDisplayDuration() {
        // An fxDuration of 6 s at speed 2.0 shows for 3 s; at speed 0.5 it shows for 12 s.
        return fxDuration / videoPlaySpeed;
    }

    public int getMaxWidthHeight() {
        // Uses the stream size, not the rotated display size, so a 1920×1080 stream gives 1920
        // here and 1080 from getMinWidthHeight, whatever the rotation.
        return Math.max(video_w_real, video_h_real);
    }

    public int getMinWidthHeight() {
        return Math.min(video_w_real, video_h_real);
    }

    public boolean isHasTrans() {
        // A null entity means no transition. Otherwise a transId of 0 or more, or any effect path,
        // counts, so transId -1 with a path still counts.
        return fxTransEntityNew != null && (fxTransEntityNew.transId > -1 || fxTransEntityNew.effectPath != null);
    }

    /** Background colour, channels 0..1; all -1 means the blurred background. */
    public void setClipImageBKFxColor(float red, float green, float blue) {
        // isUseColor is set on every call, whatever values come in.
        isUseColor = true;
        red_value = red;
        green_value = green;
        blue_value = blue;
    }

    public void setVideoCollageProperties(ArrayList<FxVideoCollageProperty> properties) {
        videoCollageProperties = properties;
    }

    /** Shallow copy: texts, transition and filter objects are shared. */
    public MediaClip copy() {
        // The array lastMatrixValue, videoSound and the collage list are shared as well, so
        // replace them rather than edit them through the copy.
        try {
            return (MediaClip) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable; the checked exception is turned
            // into an error so callers don't have to handle it.
            throw new AssertionError(e);
        }
    }
}
