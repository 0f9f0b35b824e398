/*
 * Holds the settings for placing a segment of one audio or video file on a track: source path,
 * timeline range, optional trim range inside the source, fades, speed, volume, loop and output
 * frame rate. Setters return this so calls can be chained. adjustTrim derives the trim from the
 * timeline length, so it belongs after setTimeLine and any setTrim call.
 */
package hl.productor.ffmpeg;

/**
 * 音视频片段信息,表示某个音频或视频文件的某一片段加入到音轨视轨的配置信息
 */
public class AVClipItem {
    /**
     * 剪切区间与时间轴区间长度的容差(毫秒)
     */
    public static final long MUSIC_TIRM_TORLERANCE = 150L;
    /**
     * 音频轨
     */
    public final static int kAudio = 0;
    /**
     * 视频轨
     */
    public final static int kVideo = 1;

    private String path = null;
    private int clipType = kAudio;

    private long durationMs = 0;
    private boolean trim = false;

    private long trimStartMs = 0;
    private long trimEndMs = 0;

    private long startTimeMs = 0;
    private long endTimeMs = 0;

    private long fadeInDurMs = ClipDefaults.DEFAULT_FADE_MS;
    private long fadeOutDurMs = ClipDefaults.DEFAULT_FADE_MS;

    /**
     * 播放速度
     */
    private float speed = 1;
    /**
     * 音量
     */
    private float volume = 1;
    private boolean protectWaves = true;
    /**
     * 循环播放(仅对音频轨而言)
     */
    private boolean loop = false;
    /**
     * 输出视频帧率(仅对视频轨有效)
     */
    private int forceframeRate = 0;
    /**
     * clip的播放速度配置字符串
     */
    private String variantSpeed = null;

    public AVClipItem(String path, long durationMs, int clipType) {
        super();
        this.path = ScopedStorageURI.wrapperPathForJNI(path, false);
        this.durationMs = durationMs;
        this.clipType = clipType;
    }

    /**
     * 调整剪切起止区间和时间轴区间的对应关系
     */
    public AVClipItem adjustTrim() {
        long regionMs = endTimeMs - startTimeMs;
        long trimMs = trimEndMs - trimStartMs;
        // With no trim given, the whole file is used if the timeline region covers its duration.
        // Otherwise the trim becomes 0..regionMs, e.g. a 5000 ms region on an 8000 ms file gives
        // trim 0..5000 with trim on.
        if (trimStartMs == 0 && trimEndMs == 0) {
            if (regionMs >= this.durationMs) {
                this.setTrim(false, 0, 0);
            } else {
                this.setTrim(true, 0, regionMs);
            }

        } else if (trimMs > regionMs || (trimMs <= regionMs && trimMs + MUSIC_TIRM_TORLERANCE > regionMs)) {
            // Reached when the trim is longer than the region, or shorter by less than
            // MUSIC_TIRM_TORLERANCE. The trim end is then pinned to start plus region, e.g. trim
            // 1000..4900 (3900 ms) on a 4000 ms region becomes 1000..5000, since 3900 + 150 >
            // 4000. A 3000 ms trim on the same region is left unchanged.
            this.setTrim(true, trimStartMs, trimStartMs + regionMs);
        }
        return this;
    }

    /**
     * 音视频片段在时间轴的结束时间
     */
    public long getEndTimeMs() {
        return endTimeMs;
    }

    /**
     * 音视频片段在时间轴的开始时间
     */
    public long getStartTimeMs() {
        return startTimeMs;
    }

    public float getVolume() {
        return this.volume;
    }

    /**
     * 设置Fade效果的时长(音视频相同)
     */
    public AVClipItem setFadeInOut(long fadeInMs, long fadeOutMs) {
        this.fadeInDurMs = fadeInMs;
        this.fadeOutDurMs = fadeOutMs;
        return this;
    }

    /**
     * 设置输出视频帧率
     */
    public AVClipItem setForceFrameRate(int frameRate) {
        this.forceframeRate = frameRate;
        return this;
    }

    /**
     * 设置循环播放(仅对音频轨而言)
     */
    public AVClipItem setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    /**
     * 设置播放速度
     */
    public AVClipItem setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    /**
     * 设置在时间轴的开始和结束时间
     */
    public AVClipItem setTimeLine(long scrStartMs, long srcEndMs) {
        this.startTimeMs = scrStartMs;
        this.endTimeMs = srcEndMs;
        return this;
    }

    /**
     * 设置剪切起止信息
     */
    public AVClipItem setTrim(boolean trim, long scrStartMs, long srcEndMs) {
        this.trim = trim;
        this.trimStartMs = scrStartMs;
        this.trimEndMs = srcEndMs;
        return this;
    }

    /**
     * 设置变速配置信息字符串
     */
    public AVClipItem setVariantSpeed(String variantSpeed) {
        this.variantSpeed = variantSpeed;
        return this;
    }

    /**
     * 设置音量
     * 
     * @param volume
     *            倍数
     */
    public AVClipItem setVolume(float volume, boolean protectWaves) {
        this.volume = volume;
        this.protectWaves = protectWaves;
        return this;
    }
}
