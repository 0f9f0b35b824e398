/*
 * Drives one GL frame of a video track. renderFrame clears the target, sizes the clip and viewport
 * for preview or output, lets the clip render, then draws the clip's output texture through a
 * shader onto the attached render target. A RenderListener, when set, is told about context
 * creation and canvas size, and it wraps each clip render with BeginRender and EndRender.
 * onContextCreated must run first, since it creates the shader program that drawScene uses and
 * tunes the static EditorConfig for the detected GPU. The FxEngineWrapper, the exporting flag and
 * aspectRatio are static, so all instances share them.
 */
package render;

import android.opengl.GLES20;
import android.util.Log;

import app.effect.scene.EffectTexture;
import app.effect.scene.FxEngineWrapper;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil;

import enjoy.log.Logger;

import hl.productor.aveditor.TimelineRenderParameter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FxRenderer {

    public final String logTag = "FxRender";
    VideoTrack clip = null;
    public static boolean exporting = false;
    /**
     * Shared by all instances and exposed through getTimer; its context is reset whenever the
     * viewport changes.
     */
    private static FxEngineWrapper engine = new FxEngineWrapper();
    public static FxEngineWrapper getTimer(){
        return engine;
    }
    /**
     * Width over height of the preview view, set in renderFrame; it is 1 while the view height is
     * 0.
     */
    public static float aspectRatio = 1f;
    private RenderMode mode = RenderMode.Preview;
    /**
     * Divisor applied to the view size in preview, copied from EditorConfig.previewScale on each
     * frame.
     */
    int previewScale = 1;
    int viewWidth = 0, viewHeight = 0, outWidth = 0, outHeight = 0;
    /**
     * Binds the clip's output texture as frame 0 of the scene shader with zero rotation and draws
     * floatPair. It needs scene from onContextCreated and a non-null clip, which renderFrame
     * checks before calling it.
     */
    public void drawScene() {
        scene.activate();
        scene.setFxFrame(0, clip.getOutputTexture());
        scene.setFloat("rotate", 0.0f);
        floatPair.draw();
        scene.deactivate();
    }
    ShaderProgram scene = null;

    public RenderMode getMode() {
        return mode;
    }
    /**
     * Only preview mode tracks the surface size; in output mode nothing but the engine context
     * reset happens, and the size comes from setOutputSize instead.
     */
    public void onViewportChanged(GL10 gl, int width, int height) {
        engine.resetContext();
        if (mode == RenderMode.Preview) {
            this.viewWidth = width;
            this.viewHeight = height;
            GLES20.glViewport(0, 0, width, height);
            GlUtil.checkGlError();
            if (listener != null) listener.CanvasSizeChanged(width, height);
            if (clip != null) clip.setSize(viewWidth, viewHeight);

        }
    }


    /**
     * Notifies the listener, then reads the GPU renderer and vendor strings to adjust global
     * EditorConfig settings. Finally it creates the scene shader and base GL state and runs queued
     * tasks.
     */
    public void onContextCreated(GL10 gl, EGLConfig config) {
        if (listener != null) listener.ContextCreated();
        GlUtil.glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        GlUtil.glVendor = GLES20.glGetString(GLES20.GL_VENDOR);

        // Without either string no device tuning is done, but the shader and GL state below are
        // still set up.
        if (GlUtil.glRenderer==null || GlUtil.glVendor==null){
            Log.e(logTag," get gpuRenderer and gpuVendor info error ");
        }else {

            // Special case: XIAOMIMT6582 device with a Mali-400 MP GPU
            EditorConfig.highResPreview = false;
            // highResPreview is reset on every context creation and set only when device name,
            // renderer and vendor all match, each compared after trimming and ignoring case.
            if ((DeviceUtil.getDeviceInfo().trim().equalsIgnoreCase("XIAOMIMT6582"))
                    &&(GlUtil.glRenderer.trim().equalsIgnoreCase("Mali-400 MP"))
                    &&(GlUtil.glVendor.trim().equalsIgnoreCase("ARM"))){
                EditorConfig.highResPreview = true;
            }

            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "GL_RENDERER = " + GlUtil.glRenderer);
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "GL_VENDOR = " + GlUtil.glVendor);

            // These vendor checks and the renderer chain below are independent, so one GPU can
            // match one case from each. These matches ignore case but, unlike the device check, do
            // not trim. The Broadcom case also turns off native rendering and calls
            // setEnabled(false).
            if (GlUtil.glVendor.equalsIgnoreCase("Broadcom") && GlUtil.glRenderer.equalsIgnoreCase("VideoCore IV HW")) {
                EditorConfig.previewScale = 1;
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");
                EditorConfig.minOutputVideoWidthOrHeight = 480;
                EditorConfig.squareMinOutputVideoSize = 480;
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to 480");
                EditorConfig.useNativeRender = false;
                EditorConfig.setEnabled(false);
            }
            else if (GlUtil.glVendor.equalsIgnoreCase("Imagination Technologies") && GlUtil.glRenderer.equalsIgnoreCase("PowerVR SGX 531")) {
                //max output video size decrease to 640X640
                EditorConfig.defaultWidth = 640;
                EditorConfig.defaultHeight = 640;
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Max output video size decrease to "+EditorConfig.defaultWidth+"x"+EditorConfig.defaultHeight);

                EditorConfig.isLowMemoryMode = true;

            }
            // Only the first matching renderer in this chain applies; the Adreno 616, 630, 540,
            // 530 and 640 cases all set two threads and turn keepAspect off.
            if (GlUtil.glRenderer.equalsIgnoreCase("Adreno (TM) 203")) {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Adreno (TM) 203 do not support advance profile encoding");
                EditorConfig.isTesting = false;
            }
            else if (GlUtil.glRenderer.equalsIgnoreCase("Adreno (TM) 420") || GlUtil.glRenderer.equalsIgnoreCase("Mali-T760")) {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Qualicomm 805  Adreno (TM) 420 and  Mali-T760 can not support UHD decoding and HD encoding");
                EditorConfig.hasHeightLimit = false;
            }else if (GlUtil.glRenderer.equalsIgnoreCase("Adreno (TM) 616")){
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Adreno (TM) 616  is better on  h264 VBR encoding");
                EditorConfig.threadCount = 2;
                EditorConfig.keepAspect = false;
            }else if (GlUtil.glRenderer.equalsIgnoreCase("Adreno (TM) 630")){
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Adreno (TM) 630  is better on  h264 VBR encoding");
                EditorConfig.threadCount = 2;
                EditorConfig.keepAspect = false;
            }else if (GlUtil.glRenderer.equalsIgnoreCase("Adreno (TM) 540")){
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Adreno (TM) 540  is better on  h264 VBR encoding");
                EditorConfig.threadCount = 2;
                EditorConfig.keepAspect = false;
            }else if (GlUtil.glRenderer.equalsIgnoreCase("Adreno (TM) 530")){
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Adreno (TM) 530  is better on  h264 VBR encoding");
                EditorConfig.threadCount = 2;
                EditorConfig.keepAspect = false;
            }else if (GlUtil.glRenderer.equalsIgnoreCase("Adreno (TM) 640")){
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Adreno (TM) 640  is better on  h264 VBR encoding");
                EditorConfig.threadCount = 2;
                EditorConfig.keepAspect = false;
            }

        }

        // The clear colour comes from the Offsets fields with full alpha, depth testing is off,
        // and blending uses source alpha; tasks queued on TaskQueue then run.
        scene = new ShaderProgram();
        GLES20.glClearColor(Offsets.offsetX, Offsets.offsetY, Offsets.offsetZ, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        TaskQueue.runPending();
    }

    FloatPair floatPair = new FloatPair(2.0f, 2.0f);

    RenderListener listener = null;

    /**
     * Fills the listener's global parameters with this frame's time and source state, frees effect
     * textures, runs queued tasks, clears the buffers and sets the viewport for the mode. The clip
     * is drawn only when the time falls in its range. Always returns true.
     */
    public boolean renderFrame(TimelineRenderParameter param) {
        RenderParams pipe = null;
        if (listener != null) pipe = listener.getRenderGlobalParameters();
        // Converts the timestamp to seconds. The pts is a long, so the first division
        // truncates: 2,500,000 / 1000 = 2500, then 2500 / 1000f = 2.5.
        float speed = param.getCurrentPtsUs() / 1000 / 1000f;

        if (pipe != null){
            pipe.renderParam = param;
            pipe.speed = speed;
            // paused is taken from isAllSourceValid and gates BeginRender, clip.render and
            // EndRender below; with no listener or no parameters, none of those run.
            pipe.paused = param.isAllSourceValid();
        }
        // Textures left from the previous frame are deleted before queued tasks run.
        EffectTexture.deleteAllTextures();
        TaskQueue.runPending();
        GLES20.glClearDepthf(1.0f);
        GLES20.glDepthFunc(GLES20.GL_ALWAYS);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (mode == RenderMode.Preview) {//Preview
            // Example: a 1080x1920 view with previewScale 2 gives aspectRatio 0.5625 and a 540x960
            // clip and viewport.
            previewScale = EditorConfig.previewScale;
            if (viewHeight == 0) aspectRatio = 1;
            else aspectRatio = (float) viewWidth / (float) viewHeight;
            if (clip != null) clip.setSize(viewWidth / previewScale, viewHeight / previewScale);
            int width = viewWidth / previewScale;
            int height = viewHeight / previewScale;
            GLES20.glViewport(0, 0, width, height);
            GlUtil.checkGlError();
        }
        if (mode == RenderMode.Output) {//Output
            if (clip != null) clip.setSize(outWidth, outHeight);
            GLES20.glViewport(0, 0, outWidth, outHeight);
            GlUtil.checkGlError();
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxRender.onDrawFrame before beginRender glViewport outWidth =" + outWidth + " outHeight = " + outHeight);
        }
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxRender.onDrawFrame render_process is " + listener);


        if (listener != null) {
            if (pipe != null && pipe.paused) listener.BeginRender(pipe);
        }
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxRender.onDrawFrame BeginRender finished~");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The clip is active on the half-open range startTime <= t < endTime, with t in seconds;
        // outside that range nothing is drawn onto the target.
        if (clip != null && clip.startTime <= speed && clip.endTime > speed) {
            if (pipe != null && pipe.paused) clip.render(speed, pipe);
            // The render target is attached after the clip renders, so the viewport is set again:
            // in preview it gets the full view size rather than the scaled size used above, and in
            // output it gets the output size.
            param.attachRenderTarget();
            if (mode == RenderMode.Output) {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "FxRender.bkExporting:" + FxRenderer.exporting);
                GLES20.glViewport(0, 0, outWidth, outHeight);
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "ondrawFrame after beginRender glViewport outWidth =" + outWidth + "outHeight = " + outHeight);
                GlUtil.checkGlError();
            } else {
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                GlUtil.checkGlError();
            }
            // glFinish blocks until earlier GL work completes; it is skipped in output mode.
            if (mode != RenderMode.Output) {
                GLES20.glFinish();
            }
            drawScene();
            if (listener != null) {
                if (pipe != null && pipe.paused) listener.EndRender(pipe);
            }
            param.detachRenderTarget();
        }
        return true;
    }

    /**
     * Stores the size used by output mode. The clip itself is resized to the current view size
     * here and only gets the output size on the next output-mode renderFrame.
     */
    public void setOutputSize(int width, int height) {
        this.outWidth = width;
        this.outHeight = height;
        if (clip != null) clip.setSize(viewWidth, viewHeight);
    }

    /**
     * onViewportChanged and renderFrame read the mode, so a change takes effect on their next
     * call.
     */
    public void setMode(RenderMode renderMode) {
        this.mode = renderMode;
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setClip(VideoTrack videoClip) {
        this.clip = videoClip;
    }

}
