/*
 * Fits clip durations to the beat points of a music theme so that cuts land on the music.
 * setVideoTotalTimeRate stores a speed factor in the singleton, optionally fed by
 * getTransformVideoTotalTimeRate from a slider percent. initFxTapMusicStamps later reads that
 * factor: it converts the theme's millisecond stamps to seconds, rescales them through
 * adjustTapMusicStampTime when the factor is not 1, then walks the clips and gives each a duration
 * that ends on a stamp. The stamp list is treated as a repeating loop whose length is its last
 * stamp, and the total length is written back to the first sound entry.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.util.MathUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import enjoy.log.Logger;

import render.MediaType;

/**
 * MutiClipTime functions：(和music跟点相关的时间处理)
 */
public class FxTapMusicManager {
    private final String TAG = "FxTapMusicManager";

    /**
     * Created lazily by getInstance and shared, so the speed factor set through it persists
     * between calls.
     */
    private static FxTapMusicManager fxTapMusicManager;

    /**
     * 图片切换效果,则最小时长,包含转场效果时间在内 最少要有1秒
     */
    private final float MIN_IMAGE_DURATION_INCLUDE_TRANS = 1.00f;

    /**
     * 视频片段的最小时长（秒）
     */
    private final float MIN_VIDEO_TRIM_DURATION = 4.00f;

    /**
     * 整条视频时长变速的最小比例
     */
    private final float MIN_VIDEO_TOTAL_TIME_RATE = 0.1f;

    /**
     * 整条视频时长变速的最大比例
     */
    private final float MAX_VIDEO_TOTAL_TIME_RATE = 10.0f;

    /**
     * 默认没变速的时长基准线是：50%
     */
    private final int DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT = 50;

    /**
     * 默认视频没变速时的速率
     */
    public static final float DEFAULT_VIDEO_TOTAL_TIME_RATE = 1.0f;

    /**
     * Any value of zero or more overrides the rate passed to setVideoTotalTimeRate, and the
     * negative default turns the override off.
     */
    public static float TEST_VIDEO_TOTALTIME_RATE = -1.f;

    /**
     * Sum of all clip durations from the last successful initFxTapMusicStamps run, in seconds.
     */
    private float mVideoTotalTime = 0;

    /**
     * Stays 1 until setVideoTotalTimeRate is called. initFxTapMusicStamps reads it to rescale the
     * stamps and both minimum durations: rate 2 raises the minimum video cut to 8 s and the image
     * minimum to 2 s.
     */
    private float mVideoTotalTimeRate = DEFAULT_VIDEO_TOTAL_TIME_RATE;

    public static FxTapMusicManager getInstance() {
        if (fxTapMusicManager == null) {
            fxTapMusicManager = new FxTapMusicManager();
        }
        return fxTapMusicManager;
    }

    public float getmVideoTotalTime() {
        return mVideoTotalTime;
    }


    /**
     * Returns false without touching any clip when the database, theme, stamps or clip list is
     * missing or empty. Otherwise it rewrites fxDuration on each clip, and effectDuration on some
     * images, and returns true.
     */
    public boolean initFxTapMusicStamps(MediaDatabase mediaDatabase) {
        if (null == mediaDatabase) {
            return false;
        }
        FxThemeU3DEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
        if (fxThemeU3DEntity == null) {
            return false;
        }

        if (fxThemeU3DEntity.musicTimeStamp == null) {
            return false;
        }

        ArrayList<MediaClip> mediaClipArrayList = mediaDatabase.getClipList();
        if (mediaClipArrayList == null || mediaClipArrayList.size() <= 0) {
            return false;
        }

        float[] musicStampTimeArray = new float[fxThemeU3DEntity.musicTimeStamp.length];
        for (int i = 0; i < fxThemeU3DEntity.musicTimeStamp.length; i++) {
            // 把MS均转成S.
            musicStampTimeArray[i] = fxThemeU3DEntity.musicTimeStamp[i] / 1000.0f;

        }
        // 时间因子
        if (mVideoTotalTimeRate!=DEFAULT_VIDEO_TOTAL_TIME_RATE){
             /*对总时长进行变速*/
            musicStampTimeArray=adjustTapMusicStampTime(musicStampTimeArray,mVideoTotalTimeRate);
        }

        // One pass through the stamp pattern, and later passes add multiples of it. Stamps 1, 2, 3
        // s give a 3 s loop whose second pass has stamps at 4, 5 and 6 s.
        float fxThemeU3DTotalTime = musicStampTimeArray[musicStampTimeArray.length - 1];

        // A leading appended clip shifts which clip counts as the first real one for the
        // transition rule below.
        boolean hasAppendClip = mediaClipArrayList.get(0).isAppendClip;

        // 次数
        int tapMusicTimes = 0;
        // mergerTimeLength is the running end of the timeline, and lastMergerTimeLength is where
        // the previous real clip ended, which is where the next one starts measuring.
        float mergerTimeLength = 0.0f;
        float lastMergerTimeLength = 0.0f;

        // MIN_VIDEO_TRIM_DURATION 时间因子
        float minVideoTrimDuration = MIN_VIDEO_TRIM_DURATION * mVideoTotalTimeRate;
        // MIN_IMAGE_DURATION_INCLUDE_TRANS 时间因子
        float minImageDurationIncludeTrans = MIN_IMAGE_DURATION_INCLUDE_TRANS * mVideoTotalTimeRate;

        boolean findNextStamps = true;
        // Index of the next stamp to try. It carries over between clips, so each clip starts
        // searching where the previous one stopped.
        int i = 0;
        String clipTime = "";
        for (int k = 0; k < mediaClipArrayList.size(); k++) {
            float duration;
            float total;
            findNextStamps = true;
            MediaClip clip = mediaClipArrayList.get(k);

            if (clip == null) {
                continue;
            }

            // Appended clips keep their own fxDuration and only push the timeline end forward.
            // They do not use up a stamp or move lastMergerTimeLength.
            if (k == 0 && clip.isAppendClip) {
                mergerTimeLength = clip.fxDuration;
            } else if (k != 0 && clip.isAppendClip) {
                mergerTimeLength += clip.fxDuration;
            } else {
                int len = musicStampTimeArray.length;
                while (findNextStamps) {
                    int j = i;
                    // j runs one step ahead of i and wraps to 0, so after the last stamp i can
                    // jump back to the start of the pattern for the next pass.
                    while (i < len) {
                        j++;
                        if (j >= len) {
                            j = 0;
                        }
                        // Absolute time of this stamp, counting the completed passes through the
                        // pattern.
                        float stampTime = tapMusicTimes * fxThemeU3DTotalTime + musicStampTimeArray[i];
                        // Stamps before the current timeline end are passed over.
                        if (stampTime >= mergerTimeLength) {
                            duration = stampTime - lastMergerTimeLength;
                            if (clip.mediaClipType == MediaType.Image) {

                                // Too short for an image, so the next stamp is tried, moving to
                                // the next pass when the last stamp is passed.
                                if (duration < minImageDurationIncludeTrans) {
                                    if (i >= musicStampTimeArray.length - 1) {
                                        tapMusicTimes++;
                                    }
                                    i++;
                                    continue;
                                }

                                // Only clips after the first real one get a transition, which is
                                // carved out of the image span. If the span is shorter than the
                                // transition, the transition takes the whole span and the image
                                // time drops to 0.
                                if (((hasAppendClip && k > 1) || (!hasAppendClip && k > 0))
                                        && clip.hasEffect) {

                                    if (duration < clip.effectDuration) {
                                        clip.effectDuration = duration;
                                        clip.fxDuration = 0.0f;
                                    } else {
                                        total = duration - clip.effectDuration;
                                        clip.fxDuration = (float) MathUtil
                                                .round(total, 3, BigDecimal.ROUND_HALF_UP);
                                    }
                                } else {
                                    clip.fxDuration = (float) MathUtil
                                            .round(duration, 3, BigDecimal.ROUND_HALF_UP);
                                }

                                // The timeline advances by the full span, transition included, and
                                // the next clip measures from this stamp.
                                mergerTimeLength += duration;
                                lastMergerTimeLength = stampTime;

                                if (i >= musicStampTimeArray.length - 1) {
                                    tapMusicTimes++;
                                }
                                i = j;
                                findNextStamps = false;
                                break;
                            }

                            // A video needs a span of at least the scaled minimum, and shorter
                            // spans move on to a later stamp.
                            if (duration < minVideoTrimDuration) {
                                if (i >= musicStampTimeArray.length - 1) {
                                    tapMusicTimes++;
                                }
                                i++;
                                continue;
                            }

                            // A video is never stretched: it ends at the stamp, or earlier if its
                            // own duration is shorter, and the next clip measures from where it
                            // really ended. With stamps 1, 2, 3 s, two 1 s images placed and a 5 s
                            // video, the spans to 3, 4 and 5 s are 1, 2 and 3 s, all under 4. The
                            // stamp at 6 s on the second pass is chosen, and the video gets min(5,
                            // 4) = 4 s.
                            clip.fxDuration = (float) MathUtil
                                    .round(Math.min(clip.fxDuration, duration), 3,
                                            BigDecimal.ROUND_HALF_UP);

                            mergerTimeLength += clip.fxDuration;
                            lastMergerTimeLength = mergerTimeLength;

                            if (i >= musicStampTimeArray.length - 1) {
                                tapMusicTimes++;
                            }
                            i = j;

                            findNextStamps = false;
                            break;
                        } else if (i >= musicStampTimeArray.length - 1) {
                            tapMusicTimes++;
                        }

                        i++;
                    }
                    // 遍历到末尾后从回绕位置继续查找
                    if (i >= len) {
                        i = j;
                    }
                }
            }

            // Position of the clip's end within one pattern pass, used only for the log line. An
            // end exactly on a pass boundary shows as the full loop length instead of 0.
            float temp2 = lastMergerTimeLength % fxThemeU3DTotalTime;
            if (temp2 == 0) {
                temp2 = fxThemeU3DTotalTime;
            }

            String durationStr = MathUtil
                    .addZeroForDouble(String.valueOf((float) MathUtil.round(temp2, 3,
                            BigDecimal.ROUND_HALF_UP)), 0, 3);

            clipTime += k + ": " + durationStr + "," + clip.fxDuration + ","
                    + clip.effectDuration + "\n";

        }

        mVideoTotalTime = mergerTimeLength;

        /*同步MusicEntity时长*/
        ArrayList<SoundEntity> soundEntityArrayList = mediaDatabase.getSoundList();
        if (soundEntityArrayList != null && soundEntityArrayList.size() > 0) {
            SoundEntity soundEntity = soundEntityArrayList.get(0);
            // Only the first sound entry is updated, with the total converted to whole
            // milliseconds by truncation.
            soundEntity.gVideoEndTime = (int) (mVideoTotalTime * 1000);
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc clipTime-1:" + clipTime);

        return true;
    }


    /**
     * 对打击点位置数据进行变速、
     * 视频按变速确定裁剪长度；
     * 图片按变速选择合适的tap_danger作为显示时长；
     */
    private float[] adjustTapMusicStampTime(float[] tapMusicStampTimeArray, final float videoTotalTimeRate) {
        // Returns null for a missing or empty array, and the same array unchanged at rate 1.
        if (tapMusicStampTimeArray == null || tapMusicStampTimeArray.length == 0) {
            return null;
        }

        if (videoTotalTimeRate == 1) {
            return tapMusicStampTimeArray;
        }

        // Number of output points made from one source gap when slowing down, or number of source
        // points skipped when speeding up. -1 marks that no skip count is pending.
        int tapCounter = -1;//作为显示时长的打击点所覆盖的 原有点数
        float musicStampTimeGap = 0.0f;
        // Holds the per-part gap inside the loop and is then reused to hold the previous source
        // stamp, which the next gap is measured from.
        float musicStampTimeGapPerStandard = 0;

        // Adds up the fractional part of the per-point count. Each time it reaches 1, one gap gets
        // an extra point or one extra point is dropped, which spreads a non-integer ratio evenly.
        float remainTapMusicStampTimes = 0;

        // adjustTaptMusiTimeStamp数量计算
        int adjustTapMusicTimeStampTimes = 0;
        if (videoTotalTimeRate < 1) {
            // Result length is length / rate rounded down, but at least one; for example, 10 points
            // at rate 0.5 give 20 and at rate 2 give 5.
            adjustTapMusicTimeStampTimes = (int) (tapMusicStampTimeArray.length / videoTotalTimeRate);
        } else {
            adjustTapMusicTimeStampTimes = Math.max(1, (int) (tapMusicStampTimeArray.length / videoTotalTimeRate));
        }
        float[] adjustMusicTimeStamp = new float[adjustTapMusicTimeStampTimes];
        int j = 0;
        // 在视频总时长不变、打击点数量减少、
        // 则作为每段视频实际所组成的 打击点数量减少；
        // 一个打击点作为一段视频的最长显示时间；
        if (videoTotalTimeRate < 1) {
            // Each source gap is split into 1/rate equal parts, and each original stamp is kept
            // exactly as the last part of its gap. At rate 0.5 with stamps 1 and 2 s, each gap
            // gets 2 parts, giving 0.5, 1, 1.5 and 2 s.
            float adjustTapCounter = 1 / videoTotalTimeRate;//所覆盖的点数

            float tempAdjustTapCounter = (float) (adjustTapCounter - (int) adjustTapCounter);

            musicStampTimeGap = 0;

            for (int i = 0; i < tapMusicStampTimeArray.length; i++) {
                float currentStampTime = tapMusicStampTimeArray[i];
                musicStampTimeGap = currentStampTime - musicStampTimeGapPerStandard;
                remainTapMusicStampTimes += tempAdjustTapCounter;
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc remainTapMusicStampTimes:" +
                        remainTapMusicStampTimes + " musicStampTimeGap:" + musicStampTimeGap);
                if (remainTapMusicStampTimes >= 1) {
                    tapCounter = (int) adjustTapCounter + 1;
                    remainTapMusicStampTimes -= 1;
                } else {
                    tapCounter = (int) adjustTapCounter;
                }
                // 一个打击点的平均时长
                musicStampTimeGapPerStandard = (float) (musicStampTimeGap
                        / (float) tapCounter);
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc tapCounter:" +
                        tapCounter + " musicStampTimeGapPerStandard:" + musicStampTimeGapPerStandard);

                for (int k = 0; k < tapCounter; k++) {
                    if (k == tapCounter - 1) {
                        adjustMusicTimeStamp[j] = currentStampTime;//视频的最大时长
                    } else if (j == 0) {
                        adjustMusicTimeStamp[j] = musicStampTimeGapPerStandard;
                    } else {
                        adjustMusicTimeStamp[j] = adjustMusicTimeStamp[j
                                - 1] + musicStampTimeGapPerStandard;
                    }
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc adjustMusicTimeStamp[" + j + "]:" +
                            adjustMusicTimeStamp[j]);
                    j++;
                }

                musicStampTimeGapPerStandard = currentStampTime;
            }

        } else {// 在视频总时长不变、打击点数量变多、
            // 则多余的每段实际所组成显示时间的 打击点数量；
            // 在前一段视频的最长显示时间基础上累加；
            float adjustTapCounter = videoTotalTimeRate - 1;//所覆盖的点数

            // For rates of 2 or more, rate − 1 source points are skipped before each kept one.
            // Below 2 the integer part is 0 and only the fraction makes points drop. At rate 2,
            // stamps 1, 2, 3, 4 s give 2 and 4 s. At rate 1.5, stamps 1 to 6 s give 1, 3, 5 and 6
            // s.
            float tempAdjustTapCounter = (float) (adjustTapCounter - (int) adjustTapCounter);

            musicStampTimeGap = 0;

            for (int i = 0; i < tapMusicStampTimeArray.length; i++) {
                float currentStampTime = tapMusicStampTimeArray[i];
                // The last source stamp always fills the final slot, so the rescaled pattern keeps
                // the same loop length.
                if (tapMusicStampTimeArray.length - 1 == i) {
                    adjustMusicTimeStamp[adjustTapMusicTimeStampTimes - 1] = currentStampTime;
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc adjustMusicTimeStamp2[" +
                            (adjustTapMusicTimeStampTimes - 1) + "]:"
                            + adjustMusicTimeStamp[adjustTapMusicTimeStampTimes - 1] + " i:" + i);
                } else if (tapCounter == -1 && (int) adjustTapCounter > 0) {
                    remainTapMusicStampTimes += tempAdjustTapCounter;
                    if (remainTapMusicStampTimes >= 1) {
                        tapCounter = (int) adjustTapCounter + 1;
                        remainTapMusicStampTimes -= 1;
                    } else {
                        tapCounter = (int) adjustTapCounter;
                    }
                    // Skips tapCounter points starting with this one, with the loop's own i++
                    // taking the last step. It never goes past the second-to-last index, so the
                    // final stamp is still reached.
                    i = Math.min(i + (tapCounter - 1), tapMusicStampTimeArray.length - 2);
                } else {
                    // With a rate below 2 no skip count is set, so a point is dropped only when
                    // the added-up fraction reaches 1.
                    if ((int) adjustTapCounter == 0) {
                        remainTapMusicStampTimes += tempAdjustTapCounter;
                        if (remainTapMusicStampTimes >= 1) {
                            remainTapMusicStampTimes -= 1;
                            tapCounter = 1;
                            continue;
                        }
                    }

                    adjustMusicTimeStamp[j] = currentStampTime;
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc adjustMusicTimeStamp1[" + j + "]:" +
                            adjustMusicTimeStamp[j] + " i:" + i);
                    j++;
                    // Resetting to -1 makes the next point start a new skip run.
                    tapCounter = -1;
                }

            }

        }

        return adjustMusicTimeStamp;
    }

    /**
     * 设置整个视频变速;
     */
    public void setVideoTotalTimeRate(float videoTotalTimeRate) {
        // The test override wins whenever it is non-negative. Either way the result is clamped to
        // 0.1–10, so 20 becomes 10 and 0 becomes 0.1.
        if (TEST_VIDEO_TOTALTIME_RATE < 0) {
            mVideoTotalTimeRate = videoTotalTimeRate;
        } else {
            mVideoTotalTimeRate = TEST_VIDEO_TOTALTIME_RATE;
        }

        if (mVideoTotalTimeRate < MIN_VIDEO_TOTAL_TIME_RATE) {
            mVideoTotalTimeRate = MIN_VIDEO_TOTAL_TIME_RATE;
        } else if (mVideoTotalTimeRate > MAX_VIDEO_TOTAL_TIME_RATE) {
            mVideoTotalTimeRate = MAX_VIDEO_TOTAL_TIME_RATE;
        }

    }


    public float getTransformVideoTotalTimeRate(int percent) {
        float rate;
        // The slider is inverted, so a higher percent gives a lower rate: 100 maps to 0.1, 50 to 1
        // and 0 to 10, in straight-line steps between. For example, 75 becomes 25 and gives 0.1 +
        // 25 × 0.9 / 50 = 0.55, and 20 becomes 80 and gives 1 + 30 × 9 / 50 = 6.4. Percents
        // outside 0–100 are not clamped here, but setVideoTotalTimeRate clamps the result.
        percent = 100 - percent;
        switch (percent) {
            case 0:
                rate = MIN_VIDEO_TOTAL_TIME_RATE;
                break;
            case DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT:
                rate = DEFAULT_VIDEO_TOTAL_TIME_RATE;
                break;
            case 100:
                rate = MAX_VIDEO_TOTAL_TIME_RATE;
                break;
            default:

                if (percent < DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT) {

                    rate = MIN_VIDEO_TOTAL_TIME_RATE + percent * (DEFAULT_VIDEO_TOTAL_TIME_RATE - MIN_VIDEO_TOTAL_TIME_RATE)
                            / DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT;
                } else {
                    rate = DEFAULT_VIDEO_TOTAL_TIME_RATE
                            + (percent - DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT) * (MAX_VIDEO_TOTAL_TIME_RATE - DEFAULT_VIDEO_TOTAL_TIME_RATE)
                            / DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT;
                }

                break;
        }
        return rate;
    }

}
