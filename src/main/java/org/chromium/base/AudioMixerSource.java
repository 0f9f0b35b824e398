/*
 * One audio source placed on the shared timeline over [rangeStart, rangeEnd] in ms. For a given
 * timeline time it decides whether to start, seek within its media, flush, or queue the seek in
 * pendingTime while suspended, and the completion callback applies the queued seek. jitterMs lets
 * a source start slightly before its range. Every native call holds lock, and release zeroes the
 * handle under that lock.
 */
package org.chromium.base;

import android.util.Log;

import worker.WorkThread;

public class AudioMixerSource extends AudioSource {

    private long nativeSource;

    /**
     * Timeline ms set by setTimeRange; media offsets are computed as timeline time minus
     * rangeStart.
     */
    private long rangeStart, rangeEnd;
    /**
     * Set while the source is suspended; onComplete performs the queued seek, and reset,
     * resetInternal, seekTo and onError clear it.
     */
    private boolean pendingSeek;
    
    private long pendingTime = 0;
    /**
     * jitterBase's initial 24 is overwritten by the native value in the constructor; 24 ms is also
     * the fixed jitter used when jitter mode is off.
     */
    private int jitterMs, jitterBase = 3 * 8;

    AVSyncFlinger flinger;
    SourceListener listener;
    private int fadeInMs = 0;
    private int fadeOutMs = 0;
    private int fadeVolume = 0;

    private Object lock = new Object();
    /**
     * Period read by the last getPeriod call; setPlayerError reports errors under it.
     */
    private int lastPeriod = 0;

    /**
     * Example with range 2000 to 4000 and jitter 24: 1976 is true (2000 <= 2000), 1980 is false,
     * 4000 is true; an invalid source is always before range.
     */
    private boolean isBeforeRange(long time) {
        if (!valid)
            return true;
        return (time >= rangeEnd || time + jitterMs <= rangeStart);
    }

    private int getPeriod() {
        synchronized (lock) {
            lastPeriod = nativeGetPeriod(nativeSource);
            return lastPeriod;
        }
    }

    /**
     * Inclusive at both ends, unlike seekTo's half-open range, and it admits times up to jitterMs
     * before the start: 1976 is in range, 1975 is not.
     */
    private boolean isInRange(long time) {
        if (!valid)
            return false;
        return ((time >= rangeStart && time <= rangeEnd) || (time + jitterMs >= rangeStart && time < rangeStart));
    }

    private void setPlayerError() {
        synchronized (lock) {
            nativeSetPlayerError(nativeSource, lastPeriod);
        }
    }

    /**
     * Out-of-range times are ignored; a busy, unsuspended source keeps playing untouched.
     */
    public void onTimeUpdate(long ms) {
        if (!isInRange(ms)) {
            return;
        }
        if (!busy && !suspended) {
            seekTo(ms, false);
        } else if (suspended) {
            pendingTime = ms;
            pendingSeek = true;
        }
    }

    public void flushIfBehind(long ms) {
        if (isBeforeRange(ms)) {
            flush(true);
        }
    }

    public void stopAsync() {
        playThread.post(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        });
    }

    public void reset()
    {
        pendingTime = 0;
        pendingSeek = false;
        flush(true);
    }

    public long getNativeSource() {
        return this.nativeSource;
    }

    public int getIndex() {
        synchronized (lock) {
            return nativeGetIndex(nativeSource);
        }
    }

    /**
     * Widens only the lower bound by window; the jitter lead still applies, and valid is not
     * checked here.
     */
    public boolean isInWindow(long ms, long window) {
        return ((ms >= rangeStart - window && ms <= rangeEnd) || (ms + jitterMs >= rangeStart && ms < rangeStart));
    }

    public boolean shouldPlay(long ms) {
        return  isInRange(ms) && !busy && !suspended;
    }

    public void stopPlayback()
    {
        stop();
    }

    public void resetAsync() {
        playThread.post(new Runnable() {
               @Override
               public void run() {
                   resetInternal();
               }
           });
    }

    /**
     * Restarts from the range start: a busy source seeks to offset 0, a suspended one queues
     * rangeStart, an idle one starts; the fence is synced afterwards.
     */
    public void resetInternal(){
        if (!valid)
            return;
        pendingTime = 0;
        pendingSeek = false;

        if (busy || suspended) {
            if (busy) {
                seekPlayback(0, getPeriod());
            } else if (suspended) {
                pendingTime = rangeStart;
                pendingSeek = true;
            }
        } else
            start(getPeriod());
        syncFence();
    }

    /**
     * Zeroes the handle under lock so later native calls and finalize pass or skip a 0 handle.
     */
    public void release() {
        synchronized (this) {
            playPosition = 0;
            synchronized (lock) {
                if (nativeSource != 0) {
                    nativeRelease(nativeSource);
                    nativeSource = 0;
                }
            }

        }
    }

    /**
     * Example with range 2000 to 4000 and jitter 24: at 3000 a busy source seeks to media offset
     * 1000; at 1990 an idle source starts early; at 1900 it flushes if jitter is set; at 4000 or
     * later it always flushes.
     */
    public void seekTo(long ms, boolean jitter) {

        if(!valid)
        {
            return;
        }

        pendingTime = 0;
        pendingSeek = false;

        if (ms >= rangeStart && (ms < rangeEnd)) {
            if (busy) {
                seekPlayback(ms - rangeStart, getPeriod());
            } else {
                // An idle source is not started with 24 ms or less left: 3980 + 24 is not below
                // 4000.
                if (!suspended && ms + 3 * 8 < rangeEnd) {
                    start(getPeriod());
                }
                if (suspended) {
                    pendingTime = ms;
                    pendingSeek = true;
                }
            }

        }
        else  if (ms < rangeStart) {
            if( ms + jitterMs < rangeStart) {
                if (jitter) {
                    flush(true);
                } else if (busy) {
                    seekPlayback(0, getPeriod());
                }  else if (suspended) {
                    pendingTime = rangeStart;
                    pendingSeek = true;
                }
            }
            else {
                if ( !busy && !suspended) {
                    start(getPeriod());
                } else  if (busy) {
                    seekPlayback(0, getPeriod());
                } else if(suspended) {
                    pendingTime = rangeStart;
                    pendingSeek = true;
                }
            }
        }

        if ( ms >= rangeEnd) {
            flush(true);
        }

    }

    public void setExclusive(boolean exclusive)
    {
        this.exclusive = exclusive;
    }

    public AudioMixerSource(final AVSyncFlinger flinger, long source, WorkThread playThread, WorkThread frameThread) {
        super(source, playThread, frameThread, flinger.isVideoMode());
        // onError drops any queued seek and tags the error with lastPeriod; onComplete applies the
        // queued seek as an offset from rangeStart, or resumes when none is queued or it lies
        // before the range.
        listener = new SourceListener() {
            @Override
            public boolean onInfo(AudioSource source, int what, int extra) {
                return false;
            }

            @Override
            public void onSizeChanged(AudioSource source, int what, int extra, int w, int h) {
            }

            @Override
            public boolean onError(AudioSource source, int what, int extra) {
                pendingSeek = false;
                pendingTime = 0;
                setPlayerError();
                return false;
            }

            @Override
            public void onComplete(AudioSource source) {
                if(pendingSeek && pendingTime >= rangeStart)
                {
                    seekPlayback(pendingTime - rangeStart, getPeriod());
                }
                else {
                    resume(getPeriod());
                }
                pendingSeek = false;
                pendingTime = 0;
                onFinished();
            }
        };
        nativeSource = source;
        this.flinger = flinger;
        setListener(listener);
        setIndex(nativeGetIndex(nativeSource));
        // Both fields take the native jitter, so jitterBase can be below 24 here, unlike after
        // setTimeJitter.
        jitterBase = jitterMs = nativeGetTimeJitter(nativeSource);
    }

    /**
     * Looping needs a span of at least 500 ms: (1000, 1400) disables it and sets loopEnd to
     * Integer.MAX_VALUE, while (1000, 1500) enables it.
     */
    public void setLoopRange(long startMs, long endMs){

        if (startMs < 0 || endMs <= 0 || endMs < startMs + 500) {
            loopEnabled = false;
            loopStart = 0;
            loopEnd = Integer.MAX_VALUE;
        }
        else {
            loopEnabled = true;
            loopStart = startMs;
            loopEnd = endMs;
        }

    }

    public void setLoopRangeSeconds(float start, float end){
        setLoopRange((long)(start * 1000), (long)(end * 1000));

    }
    /**
     * With jitter mode off on an active source, jitter is fixed at 24 ms and the fade volume sent
     * to native is 0; the stored fadeVolume is kept for when jitter mode returns.
     */
    public void setJitterMode(boolean on) {

        jitterMode = on;
        if(!on && isActive()) {
            jitterMs = 3 * 8;
        } else{
            jitterMs = jitterBase;
        }

        synchronized (lock) {
        	nativeSetTimeJitter(nativeSource, jitterMs);
            if (jitterMode) {
                nativeSetFadeDuration(nativeSource, fadeInMs, fadeOutMs, fadeVolume);
            } else {
                    //disable fade when jitter mode off
                nativeSetFadeDuration(nativeSource, fadeInMs, fadeOutMs, 0);
            }
        }
    }

    public void setFadeDuration(int ms) {

        fadeInMs = ms;
        fadeOutMs = ms;
        
        synchronized (lock) {
            if (jitterMode) {
                nativeSetFadeDuration(nativeSource, fadeInMs, fadeOutMs, fadeVolume);
            } else {
                //disable fade when jitter mode off
                nativeSetFadeDuration(nativeSource, fadeInMs, fadeOutMs, 0);
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        Log.d("AVSync", this + "finalize");
        setIndex(0);
        if (nativeSource != 0) {
            nativeRelease(nativeSource);
            nativeSource = 0;
        }
        super.finalize();
    }

    private native int nativeGetPeriod(long nativeSource);

    private native int nativeGetIndex(long nativeSource);

    private native int nativeGetTimeJitter(long nativeSource);

    private native void nativeRelease(long nativeSource);

    private native void nativeSetFadeDuration(long nativeSource, int fadeInMs, int fadeOutMs, int fadeVolume);

    private native void nativeSetPlayerError(long nativeSource, int period);

    private native void nativeSetSourceValid(long nativeSource, boolean valid);

    private native void nativeSetTLTime(long nativeSource, long start, long end);

    private native void nativeSetTimeJitter(long nativeSource, int frameJitter);

    private native void nativeSetVolume(long nativeSource, float volume);

    private native void nativeSyncFencePeriod(long nativeSource);
    
    public void setFadeVolume(int fadeVolume) {
        this.fadeVolume = fadeVolume;

        synchronized (lock) {
            if (jitterMode) {
                nativeSetFadeDuration(nativeSource, fadeInMs, fadeOutMs, fadeVolume);
            } else {
                //disable fade when jitter mode off
                nativeSetFadeDuration(nativeSource, fadeInMs, fadeOutMs, 0);
            }
        }
    	
    }
    
    /**
     * Native is told first; an invalid source is then halted, and every range check treats it as
     * out of range.
     */
    public void setSourceValid(boolean valid) {
        this.valid = valid;
        synchronized (lock) {
            nativeSetSourceValid(nativeSource, valid);
        }
        if(!this.valid)
        {
            halt();
        }

    }

    public void setTimeRange(long startMs, long endMs){
        this.rangeStart = startMs;
        this.rangeEnd  = endMs;
        synchronized (lock) {
            nativeSetTLTime(nativeSource, startMs, endMs);
        }
    }

    public void setTimeRangeSeconds(float start, float end){
        setTimeRange((long)(start * 1000),(long)(end * 1000));
    }

    /**
     * jitterBase is at least 24, but jitterMs takes frameJitter unclamped: 10 gives jitterMs 10
     * when jitter mode is on or the source is inactive, otherwise 24.
     */
    public void setTimeJitter(int frameJitter) {

        jitterBase = Math.max(frameJitter, 3 * 8); 
        jitterMs = (jitterMode || !isActive()) ? frameJitter : 3 * 8;

        synchronized (lock) {
            nativeSetTimeJitter(nativeSource, jitterMs);
        }
    }

    public void setVolume(float volume) {
        synchronized (lock) {
            nativeSetVolume(nativeSource, volume);
        }
    }

    public void syncFence() {
        synchronized (lock) {
            nativeSyncFencePeriod(nativeSource);
        }
    }
}
