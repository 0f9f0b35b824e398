/*
 * Acts as both the engine's editor and the GLSurfaceView's renderer: onSurfaceChanged stores the
 * surface size and each onDrawFrame passes it to renderFrame, while the render listener hands each
 * frame to FxRenderer. The playing flag follows only the play and pause calls made here.
 */
package timeline;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import hl.productor.aveditor.TimelineEditor;
import hl.productor.aveditor.TimelineRender;
import hl.productor.aveditor.TimelineRenderParameter;
import render.FxRenderer;

/**
 * The editor's preview: plays the host's timeline and draws its frames through FxRenderer on the
 * preview surface's GL thread. Times are in seconds in, milliseconds out.
 */
public class AimaPreview extends TimelineEditor implements GLSurfaceView.Renderer {
	private FxRenderer renderer;
	private boolean playing = false;
	private int viewWidth = 0, viewHeight = 0;

	public AimaPreview(TimelineHost host) {
		super(host.getTimeline());
		enableDispatch();
		host.attachRender(this);
		setRenderListener(new TimelineRender.RenderListener() {
			@Override
			public void onGlEnvChanged() {
				if (renderer != null) renderer.onContextCreated(null, null);
			}

			@Override
			public boolean render(TimelineRenderParameter rp) {
				return renderer != null && renderer.renderFrame(rp);
			}
		});
	}

	public void setRenderer(FxRenderer renderer) {
		this.renderer = renderer;
	}

	public void play() {
		playing = true;
		start();
	}

	@Override
	public void pause() {
		playing = false;
		super.pause();
	}

	/** Stopping a stopped preview does nothing: the position a pause reports would stop it again. */
	public void stop() {
		if (playing) pause();
	}

	public void seekTo(float seconds) {
		// Seconds to milliseconds: 2.5 becomes seek(2500).
		seek((long) (seconds * 1000));
	}

	/** Current position in ms. */
	public float getCurrentTime() {
		// Microseconds to milliseconds: 2,500,000 µs gives 2500.
		return getCurrentPtsUs() / 1000f;
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if (renderer != null) renderer.onViewportChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Before the first onSurfaceChanged, frames render at 0×0.
		renderFrame(viewWidth, viewHeight);
	}
}
