/*
 * Mutable per-frame state passed between renderer and view; MediaPin.render draws video only while
 * renderParam is set, and returns false while it is null.
 */
package render;

import hl.productor.aveditor.TimelineRenderParameter;

/**
 * Per-frame state shared by the renderer and the view: dirty while exporting, ready once an export
 * began, cancelled while it is aborted; speed carries the frame time in seconds.
 */
public class RenderParams {
	public boolean dirty = false;
	public boolean ready = false;
	public boolean cancelled = false;
	public boolean paused = false;
	public float speed = 0;
	public TimelineRenderParameter renderParam = null;
}
