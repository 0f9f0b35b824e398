/*
 * Bridges native render callbacks to Java: native code calls the static entry points with a
 * WeakReference to the render object. Once enableDispatch has been called, each render pass first
 * runs posted tasks and fires due timed callbacks, then asks the RenderListener to draw. postTask
 * and the timed-callback methods let other threads schedule work onto that render pass.
 */
package hl.productor.aveditor;

import androidx.annotation.Keep;

import hl.productor.aveditor.ffmpeg.AVErrorReporter;

import java.lang.ref.WeakReference;

public class TimelineRender extends AVErrorReporter {

    @Keep
    private static boolean renderFromNative(Object objRef, Object param) {

        // If the object has been collected, the weak reference yields null and the frame returns
        // false instead of failing.
        TimelineRender render = (TimelineRender)((WeakReference)objRef).get();
        TimelineRenderParameter params = (TimelineRenderParameter)param;

        if (render != null) {
            return render.dispatchRender(params);
        }

        return false;
    }

    @Keep
    private static void onGlEnvChangedFromNative(Object objRef) {
        TimelineRender render = (TimelineRender)((WeakReference)objRef).get();

        if (render != null)
            render.onGlEnvChanged();
    }

    private RenderListener renderListener = null;

    // runs in native render thread
    // use to drain posttasks
    private RunnableQueue taskQueue = new RunnableQueue();
    private TimedCallbackManager timedCallbacks = new TimedCallbackManager();

    /**
     * Both stay false until enableDispatch, so posted tasks and timed callbacks wait unrun until
     * then.
     */
    private boolean flushTasks = false;
    private boolean dispatchTriggers = false;

    public interface RenderListener {
        void onGlEnvChanged();
        boolean render(TimelineRenderParameter rp);
    }

    public TimelineRender() {
    }

    public void addTimedCallback(TimedCallbackManager.TimelineTask cb) {
        timedCallbacks.addCallback(cb);
    }

    protected void onGlEnvChanged() {
        if (renderListener != null) {
            renderListener.onGlEnvChanged();
        }
    }

    protected boolean dispatchRender(TimelineRenderParameter rp) {
        if (flushTasks) {
            taskQueue.drain();
        }

        if (dispatchTriggers) {
            // Presentation time is converted from microseconds to milliseconds before the timed
            // callbacks compare it.
            timedCallbacks.dispatch(rp.getCurrentPtsUs() / 1000);
        }

        if (renderListener != null) {
            return renderListener.render(rp);
        }

        return false;
    }

    public void enableDispatch() {
        flushTasks = true;
        dispatchTriggers = true;
    }

    public void postTask(Runnable r) {
        taskQueue.add(r);
    }

    public void removeTimedCallbackAt(long key) {
        timedCallbacks.removeAt(key);
    }

    public void removeTimedCallback(TimedCallbackManager.TimelineTask cb) {
        timedCallbacks.remove(cb);
    }

    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }
}
