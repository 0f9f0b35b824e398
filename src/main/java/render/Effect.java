/*
 * Base for render effects. Callers fill the input slots and timing, then call apply for each
 * frame, which goes through dispatch to render. Subclasses override render, or dispatch to see the
 * RenderParams. Here the parameter setters, onStart and onStop do nothing.
 */
package render;

import com.obsavel.libenjoyvideoeditor.MyView;

import java.io.FileNotFoundException;

import app.render.Pipeline;

/**
 * Base of every filter, transition and overlay: takes its input textures in slots, the node's
 * duration as progress and draws one frame at a time relative to the node's start.
 */
public abstract class Effect {
	/** Input textures an effect can take; FxNode holds as many tracks. */
	public static final int maxSlots = 16;

	public enum EffectType {
		NORMAL, PIPNEW
	}

	/** PIPNEW effects are given timeline time instead of time since the node's start. */
	public EffectType type = EffectType.NORMAL;
	/**
	 * Sized to maxSlots, so setSlot with an index outside 0 to 15 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected TextureRenderer[] slots = new TextureRenderer[maxSlots];
	protected int index = 0;
	/** Duration of the node in seconds. */
	protected float progress = 0;
	protected float startTime = 0;
	protected MyView view = null;

	public void setSlot(int i, TextureRenderer texture) {
		slots[i] = texture;
	}

	public void setProgress(float duration) {
		progress = duration;
	}

	public void setStartTime(float time) {
		startTime = time;
	}

	public void setView(MyView view) {
		this.view = view;
	}

	public void apply(float time, RenderParams params) throws FileNotFoundException, Pipeline.PipelineException {
		dispatch(time, params);
	}

	protected void dispatch(float time, RenderParams params) throws FileNotFoundException, Pipeline.PipelineException {
		// The base drops params and passes only the time on.
		render(time);
	}

	/**
	 * Empty, so an effect that overrides nothing draws nothing.
	 */
	protected void render(float time) throws FileNotFoundException, Pipeline.PipelineException {
	}

	public void setFloatParam(String name, float value) {
	}

	public void setStringParam(String name, String value) {
	}

	public void onStart() {
	}

	public void onStop() {
	}
}
