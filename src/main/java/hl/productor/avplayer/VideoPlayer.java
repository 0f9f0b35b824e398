/*
 * Plays a file against the uptime clock. setDataSource probes the file for duration, size and
 * rotation. play posts one delayed task for the time that remains. The position is the saved start
 * plus the time since play, capped at the duration. pause, seekTo and stop save that position and
 * cancel the task. The end task runs on the main looper and no field is synchronized, so calls
 * belong on the main thread.
 */
package hl.productor.avplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays one media file against the clock: the engine's probe gives its duration, size and
 * rotation; the end is reported on the main looper.
 */
public class VideoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = this::reachEnd;
    private final VideoSink videoSink = new VideoSink();
    private int durationMs;
    private int width;
    private int height;
    private int rotation;
    private boolean playing;
    private boolean looping;
    private int startPosition;
    private long startClock;

    public void setDataSource(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        MediaInfoHelper info = new MediaInfoHelper(path, false);
        info.release();
        // A probed duration of 0 or less throws before any field is assigned, so the previous
        // source's values stay in place.
        if (info.getDurationMs() <= 0) {
            throw new IOException("unreadable media: " + path);
        }
        durationMs = info.getDurationMs();
        width = info.getWidth();
        height = info.getHeight();
        rotation = info.getRotation();
        // A new source always starts at 0.
        startPosition = 0;
    }

    public void play() {
        if (playing || durationMs <= 0) {
            return;
        }
        // A play after the end starts again from 0, because reachEnd leaves the position equal to
        // the duration.
        if (startPosition >= durationMs) {
            startPosition = 0;
        }
        playing = true;
        startClock = SystemClock.uptimeMillis();
        // For example, a 10000 ms duration with a start of 4000 posts the end task 6000 ms ahead.
        handler.postDelayed(endTask, durationMs - startPosition);
    }

    public void pause() {
        if (playing) {
            // Reads the position before clearing playing, because getCurrentPosition adds elapsed
            // time only while playing.
            startPosition = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(endTask);
        }
    }

    public void stop() {
        pause();
        startPosition = 0;
    }

    public void seekTo(long ms) {
        boolean wasPlaying = playing;
        pause();
        // Clamped to 0..duration before the int cast. seekTo(-5) gives 0, and seekTo(99999) on a
        // 10000 ms clip gives 10000.
        startPosition = (int) Math.max(0, Math.min(ms, durationMs));
        if (wasPlaying) {
            play();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return startPosition;
        }
        // For example, a start of 4000 with 2500 ms elapsed since play gives 6500. The cap keeps a
        // late end task from pushing the position past the duration.
        return (int) Math.min(durationMs, startPosition + SystemClock.uptimeMillis() - startClock);
    }

    public int getDuration() {
        return durationMs;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public VideoSink getVideoSink() {
        return videoSink;
    }

    public int getRotationDegree() {
        return rotation;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Forgets the source. */
    public void release() {
        stop();
        // A zero duration turns play into a no-op until a new source is set.
        durationMs = 0;
    }

    private void reachEnd() {
        playing = false;
        // With looping on, play resets this end position to 0 and starts over.
        startPosition = durationMs;
        if (looping) {
            play();
        } else {
            onPlaybackEnd();
        }
    }

    /** Called on the main looper when playing reaches the end. */
    protected void onPlaybackEnd() {
    }
}
