/*
 * Holds the settings of one audio or video clip for the native editor: source path, place on the
 * timeline, trim window, fades, speed, volume and looping. Setters return the same object so calls
 * can be chained. adjustTrim fits the trim window to the timeline span once both are set.
 */
package hl.productor.aveditor.ffmpeg;

import androidx.annotation.Keep;

@Keep
public class AVClipItem {
    public final static int kAudio = 0;
    public final static int kVideo = 1;
    private String path = null;
    private int clipType = kAudio;
    private long durationMs = 0;
    private boolean trim = false;
    private long trimStartMs = 0;
    private long trimEndMs = 0;
    private long startTimeMs = 0;
    private long endTimeMs = 0;
    private long fadeInDurMs = EditorConstants.FADE_DURATION_MS;
    private long fadeOutDurMs = EditorConstants.FADE_DURATION_MS;
    private float speed = 1.0f;
    private float volume = 1.0f;
    private boolean protectWaves = true;
    private boolean loop = false;
    private int forceframeRate = 0;
    private String variantSpeed = null;

    /**
     * Slack in milliseconds: adjustTrim stretches a trim window that falls short of the timeline
     * span by less than this amount.
     */
    public static final long MUSIC_TIRM_TORLERANCE = 150L;

    /**
     * The path goes through ScopedStorageURI.resolveUri with the flag false, so on scoped storage
     * a plain file path may be replaced by a media content URI.
     */
    public AVClipItem(String path, long durationMs, int clipType) {
        this.path = ScopedStorageURI.resolveUri(path, false);
        this.durationMs = durationMs;
        this.clipType = clipType;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public float getVolume() {
        return volume;
    }

    public AVClipItem setFadeInOut(long fadeinDurMs, long fadeoutDurMs) {
        this.fadeInDurMs = fadeinDurMs;
        this.fadeOutDurMs = fadeoutDurMs;
        return this;
    }

    public AVClipItem setForceFrameRate(int frate) {
        this.forceframeRate = frate;
        return this;
    }

    public AVClipItem setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public AVClipItem setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public AVClipItem setTimeLine(long startTimeMs, long endTimeMs) {
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        return this;
    }

    public AVClipItem setTrim(boolean trim, long startMs, long endMs) {
        this.trim = trim;
        this.trimStartMs = startMs;
        this.trimEndMs = endMs;
        return this;
    }

    public AVClipItem setVariantSpeed(String variantSpeed) {
        this.variantSpeed = variantSpeed;
        return this;
    }

    public AVClipItem setVolume(float v, boolean protectWave) {
        this.volume = v;
        this.protectWaves = protectWave;
        return this;
    }

    /**
     * Call after setTimeLine and setTrim. With no trim set, trimming stays off if the span covers
     * the whole source; otherwise the window becomes 0 to the span length. A set window is reset
     * to start plus span when it is longer than the span, or shorter by less than
     * MUSIC_TIRM_TORLERANCE. For example, span 1000..6000 (5000) with trim 2000..6900 (4900) gives
     * 4900 + 150 > 5000, so the trim becomes 2000..7000, while 2000..6800 stays as is.
     */
    public AVClipItem adjustTrim() {
        long clipDurationMs = endTimeMs - startTimeMs;
        long trimDruationMs = trimEndMs - trimStartMs;
        if (trimStartMs == 0 && trimEndMs == 0) {
            if (clipDurationMs >= durationMs) {
                setTrim(false, 0, 0);
            } else {
                setTrim(true, 0, clipDurationMs);
            }
        } else if (trimDruationMs > clipDurationMs ||
                (trimDruationMs <= clipDurationMs && (trimDruationMs + MUSIC_TIRM_TORLERANCE) > clipDurationMs)) {
            setTrim(true, trimStartMs, trimStartMs + clipDurationMs);
        }
        return this;
    }

}
