/*
 * Keeps a native A/V sync engine, a shared timeline, an audio output and a list of audio mixer
 * sources in step. Public calls post their work to the single commThread, so state changes happen
 * in posting order, while per-source playback work is posted on to playThread. Native code reports
 * events through postEventFromNative into FlingerHandler, which runs on commThread's looper and
 * drops events whose period is older than the current one. After each start or resync,
 * readyCheckTask polls until native reports every source ready, then starts output if still
 * playing. The source list is copy-on-write, so loops on other threads see a stable snapshot.
 */
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import hl.productor.ijk.media.player.IjkMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import worker.WorkThread;

public class AVSyncFlinger {

    /**
     * What codes for events posted from native through postEventFromNative; MEDIA_MSG_RESYNC is
     * accepted but triggers no action.
     */
    private static final int MEDIA_MSG_RESYNC = 10;
    private static final int MEDIA_MSG_START_SOURCE = 11;
    private static final int MEDIA_MSG_STOP_SOURCE = 12;
    private static final int MEDIA_MSG_RESUME = 20;

    /**
     * Never changed in place: createSource and removeSource copy the list, edit the copy and swap
     * the reference, so a loop already running on playThread keeps its old snapshot and cannot hit
     * a ConcurrentModificationException.
     */
    private volatile ArrayList<AudioMixerSource> sources = new ArrayList<AudioMixerSource>();
    
    /**
     * Native handle; releaseNative sets it to 0, and the handler then ignores every event.
     */
    private long nativeFlinger;

    private AVSyncTimeLine timeLine;

    private FlingerHandler handler;

    private WorkThread playThread = null;
    private WorkThread commThread = null;
    private WorkThread frameThread = null;

    private AudioOutput audioOutput;

    /**
     * When false, playThread is commThread itself, so source work runs strictly after the control
     * step that posted it.
     */
    private boolean separatePlayThread = true;

    /**
     * Passed to every source as its jitter mode; when false, updateSourceState flushes the other
     * active sources once a source of the given index is active.
     */
    private boolean sourcesEnabled = true;

    private boolean videoMode;

    /**
     * Read by readyCheckTask and resumeFlinger to decide whether output may start once sources are
     * ready.
     */
    boolean playing;

    boolean syncEnabled = true;
    /**
     * Set by readyCheckTask, cleared by updateSyncClock; while false and sync is on,
     * getCurrentTime reports lastSyncTime, not the live timeline.
     */
    boolean sourcesReady = false;

    private static class FlingerHandler extends Handler {
        /**
         * Weak, so pending messages do not keep the flinger reachable and its finalize can still
         * release the native side.
         */
        private final WeakReference<AVSyncFlinger> flingerRef;

        public FlingerHandler(AVSyncFlinger flinger, Looper looper) {
            super(looper);
            flingerRef = new WeakReference<AVSyncFlinger>(flinger);
        }

        @Override
        public void handleMessage(Message msg) {
            AVSyncFlinger flinger = flingerRef.get();
            // Events that arrive after releaseNative are dropped, since every branch below would
            // call native with a 0 handle.
            if (flinger == null || flinger.nativeFlinger == 0) {
                Log.d(AVSYNC_TAG, "AVSyncFlinger went away with unhandled events");
                return;
            }
            Log.d(AVSYNC_TAG, "handleMessage:" + msg.what + ",arg1 =" + msg.arg1 + ",arg2 =" + msg.arg2);

            try {
                switch (msg.what) {
                    case MEDIA_MSG_RESYNC:
                        break;
                    case MEDIA_MSG_RESUME:
                        // arg2 holds the period in which native raised the event; startFlinger and
                        // resyncTo raise the period, so an event raised with period 4 that arrives
                        // after a resync to 5 is ignored.
                        if (flinger.getFlingerPeriod() == msg.arg2)
                            flinger.resumeFlinger();
                        break;
                    case MEDIA_MSG_START_SOURCE:
                        // A start event from an older period still syncs the source's fence rather
                        // than being dropped, but it does not reset the source.
                        if (flinger.getFlingerPeriod() == msg.arg2)
                            flinger.updateSourceState(msg.arg1);
                        else
                            flinger.syncFenceSources(msg.arg1);
                        break;

                    case MEDIA_MSG_STOP_SOURCE:
                        if (flinger.getFlingerPeriod() == msg.arg2)
                            flinger.stopSourcesByIndex(msg.arg1);
                        break;

                    default:
                        Log.d("AVSyncFlinger", "Unknown message type " + msg.what);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AVSyncFlinger", Log.getStackTraceString(e));
            }

        }

    }

    /**
     * Runs on commThread; every start, resume and resync cancels any earlier instance before
     * scheduling it again, so at most one poll chain is live.
     */
    Runnable readyCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (isSourceAllReady()) {
                    Log.d("AVSyncFlinger","AllSourceReady");
                    sourcesReady = true;
                    if (playing) {
                        startOutput();
                    }
                } else {
                    // Polls every 10 ms until native reports all sources ready; stopInternal
                    // cancels it so output cannot restart after a stop.
                    commThread.scheduleDelayed(readyCheckTask, 10);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AVSyncFlinger", Log.getStackTraceString(e));
            }
        }
    };

    long seekTarget = 0;
    long lastSeekTime = -1000;
    long lastCheckTime = -1000;
    /**
     * Merges bursts of seekTo calls: it resyncs only when the target moved more than 10 ms since
     * the last check or more than 100 ms passed. Example: seekTo(5000) resyncs (the first check
     * always does, since both stamps start at -1000), then seekTo(5005) 30 ms later gives 5 and
     * 30, so it is skipped.
     */
    Runnable seekCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                long target  = seekTarget;
                long current = SystemClock.uptimeMillis();;
                if (Math.abs(lastSeekTime - target)  > 10 ||
                    Math.abs(current - lastCheckTime) > 100) {
                    resyncTo(target);
                }
                lastSeekTime = target;
                lastCheckTime = current;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AVSyncFlinger", Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Timeline position saved by updateSyncClock and reported by getCurrentTime while sources are
     * settling after a resync.
     */
    long lastSyncTime = 0;

    /**
     * The WeakReference passed here comes back as weakThiz in postEventFromNative.
     */
    private native long nativeAVSyncFlingerCreate(Object obj);

    private native int nativeAVSyncFlingerGetFlingerPeriod(long nativeFlinger);

    private native void nativeAVSyncFlingerIncrementFlingerPeriod(long nativeFlinger);

    private native long nativeAVSyncFlingerCreateAudioSource(long nativeFlinger);

    private native void nativeAVSyncFlingerRelease(long nativeFlinger);

    private native void nativeAVSyncFlingerDetachAudioSource(long nativeFlinger, long audioSource);

    private native long nativeAVSyncFlingerGetTimeLine(long nativeFlinger);
    private native long nativeAVSyncFlingerGetAudioOutput(long nativeFlinger);
    private native void nativeAVSyncFlingerStart(long nativeFlinger);
    private native void nativeAVSyncFlingerPause(long nativeFlinger);
    private native boolean nativeAVSyncFlingerIsSourceAllReady(long nativeFlinger);


    /**
     * Called from native on any thread; it only queues a message, so all handling runs on
     * commThread. Native errors while posting are swallowed.
     */
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2) {
        if (weakThiz == null)
            return;

        @SuppressWarnings("rawtypes")
        AVSyncFlinger flinger = (AVSyncFlinger)((WeakReference) weakThiz).get();
        if (flinger == null) {
            return;
        }
        Log.d("AVSync", "postEventFromNative:" + what + ",arg1 =" + arg1 + ",arg2 =" + arg2);
        try {
            if (flinger.handler != null) {
                Message m = flinger.handler.obtainMessage(what, arg1, arg2, null);
                flinger.handler.sendMessage(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {

        }
    }

    private static final String AVSYNC_TAG = "AVSync";

    /**
     * On playThread, stops every source, flushes active sources that are out of range (if any
     * source should play at time), then lets each in-range source start, seek or queue a pending
     * seek.
     */
    private void restartSources(final long time) {
        playThread.post(new Runnable() {
            @Override
            public void run() {
                for (AudioMixerSource s : sources) {
                    s.stopPlayback();
                }
                syncSourcesTo(time);

                for (AudioMixerSource s : sources) {
                    s.onTimeUpdate(time);
                }
            }
        });
    }

    /**
     * Like restartSources but leaves running sources playing; used when playback starts.
     */
    private void updateSources(final long time) {
        playThread.post(new Runnable() {
            @Override
            public void run() {
                syncSourcesTo(time);
                for (AudioMixerSource s : sources) {
                    s.onTimeUpdate(time);
                }
            }
        });
    }

    /**
     * reset clears any pending seek and flushes each source.
     */
    private void pauseSources() {
        playThread.post(new Runnable() {
            @Override
            public void run() {
                for (AudioMixerSource s : sources) {
                    s.reset();
                }
            }
        });
    }

    /**
     * Runs on commThread from the handler; every source whose native index matches gets a reset
     * posted to playThread.
     */
    private void stopSourcesByIndex(int index) {
        for (AudioMixerSource s : sources) {
            if (index == s.getIndex()) {
                s.stopAsync();
            }
        }
    }

    /**
     * Native counter raised by startFlinger and resyncTo; the handler compares event periods
     * against it.
     */
    private int getFlingerPeriod() {
        return nativeAVSyncFlingerGetFlingerPeriod(nativeFlinger);
    }

    private void incrementFlingerPeriod() {
        nativeAVSyncFlingerIncrementFlingerPeriod(nativeFlinger);
    }

    /**
     * The time is read on commThread when the call is made, not when the playThread task runs.
     */
    private void seekSource(final AudioMixerSource source) {
        final long time = timeLine.getCurrentMs();
        playThread.post(new Runnable() {
            @Override
            public void run() {
                syncSourcesTo(time);
                source.onTimeUpdate(time);
            }
        });
    }

    /**
     * Saves the clock only if the previous sync had finished, so resyncs in quick succession keep
     * the last settled position. Clearing sourcesReady makes getCurrentTime report that saved
     * value until readyCheckTask sees all sources ready again.
     */
    private void updateSyncClock() {
        if (syncEnabled && sourcesReady) {
            lastSyncTime = timeLine.getCurrentMs();
        }
        sourcesReady = false;
    }

    private void invalidateSources() {
        playThread.post(new Runnable() {
            @Override
            public void run() {
                for (AudioMixerSource s : sources) {
                    s.stopPlayback();
                }
            }
        });
    }

    /**
     * Polling is cancelled first so a pending readyCheckTask cannot call startOutput after playing
     * is cleared.
     */
    private void stopInternal() {
        commThread.cancel(readyCheckTask);
        playing = false;
        audioOutput.stop();
        pauseSources();
        pauseOutput();
    }

    private void pauseNative() {
        nativeAVSyncFlingerPause(nativeFlinger);
    }

    private void pauseOutput() {
        audioOutput.pause();
        pauseNative();
    }

    /**
     * Jitter mode is applied before the source is published in the list, so playThread loops never
     * see it unconfigured.
     */
    private AudioMixerSource createSource() {
        AudioMixerSource src = new AudioMixerSource(this,
                nativeAVSyncFlingerCreateAudioSource(nativeFlinger), playThread, frameThread);
        src.setJitterMode(sourcesEnabled);
        ArrayList<AudioMixerSource> list = new ArrayList<AudioMixerSource>(sources);
        list.add(src);
        sources = list;
        return src;
    }

    /**
     * With sources disabled and this index active, the other active sources are flushed on
     * playThread; then matching sources are reset so they restart from their range start.
     */
    private void updateSourceState(int index) {
        boolean activeSrc = false;
        for (AudioMixerSource s : sources) {
            if (index == s.getIndex() && s.isActive()) {
                activeSrc = true;
            }
        }
        if (!sourcesEnabled && activeSrc) {
            playThread.post(new Runnable() {
                @Override
                public void run() {
                    for (AudioMixerSource s : sources) {
                        if (index != s.getIndex() && s.isActive()) {
                            s.flush(true);
                        }
                    }
                }
            });
        }
        for (AudioMixerSource s : sources) {
            if (index == s.getIndex()) {
                s.resetAsync();
            }
        }
    }

    /**
     * The wrappers' handles are zeroed first, so later timeline or output calls pass 0 rather than
     * a freed handle; the guard makes a second call (release then finalize) a no-op.
     */
    private void releaseNative() {
        audioOutput.setNativeOutput(0);
        timeLine.setNativeTimeLine(0);
        if (nativeFlinger != 0) {
            nativeAVSyncFlingerRelease(nativeFlinger);
            nativeFlinger = 0;
        }
    }

    /**
     * Each source is marked invalid before stopping so its range checks fail, then detached from
     * native and released; the list is replaced at the end.
     */
    private void removeAllSources() {
        for (AudioMixerSource s : sources) {
            s.setSourceValid(false);
            s.stopAsync();
            nativeAVSyncFlingerDetachAudioSource(nativeFlinger, s.getNativeSource());
            s.release();
        }
        sources = new ArrayList<AudioMixerSource>();
    }

    /**
     * Flushing happens only if at least one active source should play at time. Example with range
     * 2000 to 4000 and jitter 24: time 5000 is past the end and time 1000 is 976 ms early, so both
     * flush; time 1990 reaches the range within jitter and is kept.
     */
    private void syncSourcesTo(final long time) {
        boolean activeSrc = false;
        for (AudioMixerSource s : sources) {
            if (s.isActive()) {
                if(s.shouldPlay(time))
                    activeSrc = true;
            }
        }
        if (activeSrc) {
            for (AudioMixerSource s : sources) {
                if (s.isActive()) {
                    s.flushIfBehind(time);
                }
            }
        }
    }

    /**
     * Passes jitter false, so sources still well before their range are not flushed; they seek to
     * zero or queue a pending seek.
     */
    private void seekSources(final long time) {
        playThread.post(new Runnable() {
            @Override
            public void run() {
                syncSourcesTo(time);
                for (AudioMixerSource s : sources) {
                    s.seekTo(time, false);
                }
            }
        });
    }

    /**
     * Marked invalid and stopped before leaving the list, so a playThread loop over the old
     * snapshot finds it inert.
     */
    private void removeSource(AudioMixerSource source) {
        source.setSourceValid(false);
        source.stopAsync();
        ArrayList<AudioMixerSource> list = new ArrayList<AudioMixerSource>(sources);
        list.remove(source);
        sources = list;
        nativeAVSyncFlingerDetachAudioSource(nativeFlinger, source.getNativeSource());
        source.release();
    }

    /**
     * Queued output is flushed before the timeline moves, so old audio is not played at the new
     * position.
     */
    private void seekTimeLine(long time) {
        audioOutput.flush();
        timeLine.seek(time);
    }

    private void startNative() {
        nativeAVSyncFlingerStart(nativeFlinger);
    }

    private void startOutput() {
        audioOutput.start();
        startNative();
    }

    private void syncFenceSources(int index) {
        for (AudioMixerSource s : sources) {
            if (index == s.getIndex()) {
                s.syncFence();
            }
        }
    }


    /**
     * Does not raise the period, so events already queued for the current period stay valid;
     * readiness polling restarts only while playing.
     */
    private void resumeFlinger() {
        commThread.cancel(readyCheckTask);
        pauseOutput();
        restartSources(timeLine.getNextMs());
        if (playing)
            commThread.schedule(readyCheckTask);
    }

    private boolean isSourceAllReady ()
    {
       return nativeAVSyncFlingerIsSourceAllReady(nativeFlinger);
    }

    /**
     * Order matters: libraries load before any native call, commThread exists before the handler
     * takes its looper, and the native flinger exists before the output and timeline wrappers
     * fetch its sub-handles.
     */
    public AVSyncFlinger(boolean separatePlayThread, boolean videoMode, boolean syncEnabled) {
        this.videoMode = videoMode;
        this.separatePlayThread = separatePlayThread;
        this.syncEnabled  = syncEnabled;
        IjkMediaPlayer.loadLibrariesOnce(null);
        commThread = new WorkThread("avComm");
        frameThread = new WorkThread("avFrame");
        playThread = separatePlayThread ? new WorkThread("avsPlay") : commThread;
        handler = new FlingerHandler(this, commThread.getLooper());
        nativeFlinger = nativeAVSyncFlingerCreate(new WeakReference<AVSyncFlinger>(this));
        audioOutput = new AudioOutput(this, nativeAVSyncFlingerGetAudioOutput(nativeFlinger));
        timeLine = new AVSyncTimeLine(this, nativeAVSyncFlingerGetTimeLine(nativeFlinger));
    }

    /**
     * Does not cancel readyCheckTask; the task checks playing, so it marks sources ready but
     * leaves output stopped.
     */
    private void pauseFlinger() {
        playing = false;
        pauseOutput();
        invalidateSources();
    }

    /**
     * Order of steps: stop polling, save the last settled clock, silence output, stop sources,
     * raise the period so queued native events become stale, move the timeline, seek sources, then
     * poll for readiness.
     */
    private void resyncTo(final long time) {
        commThread.cancel(readyCheckTask);
        updateSyncClock();
        pauseOutput();
        invalidateSources();
        incrementFlingerPeriod();
        seekTimeLine(time);
        seekSources(time);
        commThread.schedule(readyCheckTask);
    }

    /**
     * Raising the period discards events queued before the start; sources sync to the timeline's
     * next position rather than its current one.
     */
    private void startFlinger() {
        commThread.cancel(readyCheckTask);
        playing = true;
        incrementFlingerPeriod();
        updateSources(timeLine.getNextMs());
        commThread.schedule(readyCheckTask);
    }

    // public methods
    public boolean isVideoMode () {
        return this.videoMode;
    }

    /**
     * Hops to commThread so the timeline read in seekSource happens in order with other control
     * steps.
     */
    public void onSourceReady(final AudioMixerSource source) {
        commThread.post(new Runnable() {
            @Override
            public void run() {
                seekSource(source);
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Asynchronous; returns before output is stopped.
     */
    public void stop() {
        commThread.post(new Runnable() {
            @Override
            public void run() {
                stopInternal();
            }
        });
    }

    /**
     * Runs createSource on commThread and returns its result, so the list is only changed on that
     * thread.
     */
    public AudioMixerSource addSource() {
        return commThread.call(new Callable<AudioMixerSource>() {
            @Override
            public AudioMixerSource call() throws Exception {
                return createSource();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d(AVSYNC_TAG, this + "finalize");
        releaseNative();
        super.finalize();
    }

    public void removeSources() {
        commThread.post(new Runnable() {

            @Override
            public void run() {
                removeAllSources();
            }
        });

    }

    public void removeSourceAsync(final AudioMixerSource source) {
        commThread.post(new Runnable() {
            @Override
            public void run() {
                removeSource(source);
            }
        });
    }

    public AudioOutput getAudioOutput() {
        return audioOutput;
    }

    /**
     * While settling, the saved position is capped at the duration. Example: lastSyncTime 7000
     * with duration 6000 gives 6000; duration is 0 until setDuration is called.
     */
    public long getCurrentTime() {
        return (sourcesReady || !syncEnabled) ? timeLine.getCurrentMs() : Math.min(lastSyncTime, timeLine.getDuration());
    }

    public float getCurrentSeconds() {
        return getCurrentTime() / 1000.0f;
    }

    public AVSyncTimeLine getTimeLine() {
        return this.timeLine;
    }

    public void pause() {
        commThread.post(new Runnable() {
            @Override
            public void run() {
               pauseFlinger();
            }
        });
    }

    /**
     * stop, source removal and native release are posted in that order, so they run in sequence on
     * commThread.
     */
    public void release() {
        stop();
        removeSources();
        commThread.post(new Runnable() {
            @Override
            public void run() {
                releaseNative();
            }
        });
        if (commThread != null) {
            commThread.quit();
        }
        if (playThread != null && playThread != commThread)
            playThread.quit();
        if (frameThread != null) {
            frameThread.quit();
        }
    }

    /**
     * Only records the target; seekCheckTask decides whether a resync is needed.
     */
    public void seekTo(long time) {

        Log.d("AVSyncFlinger", "SeekTl" + time);
        commThread.cancel(seekCheckTask);
        seekTarget = time;
        commThread.schedule(seekCheckTask);
    }

    /**
     * Cancels any pending merged check and resyncs unconditionally; lastSeekTime is not updated.
     */
    public void seekForce(final long time) {

        Log.d("AVSyncFlinger", "SeekTlForce" + time);
        commThread.cancel(seekCheckTask);
        commThread.post(new Runnable() {
            @Override
            public void run() {
                resyncTo(time);
            }
        });
    }

    /**
     * The field changes on the caller's thread; the new jitter mode reaches sources later on
     * commThread.
     */
    public void setSourcesEnabled(boolean enabled) {
        if (sourcesEnabled == enabled)
            return;
        sourcesEnabled = enabled;
        commThread.post(new Runnable() {
            @Override
            public void run() {
                for(AudioMixerSource s : sources) {
                    s.setJitterMode(sourcesEnabled);
                }
            }
        });
    }
    public void start() {
        commThread.post(new Runnable() {
            @Override
            public void run() {
                startFlinger();
            }
        });
    }
}
