/*
 * Wraps an OffscreenBuffer that is built only once both sides are positive, and keeps one shared
 * stack of applied targets so nested passes each draw into their own frame and hand the binding
 * back in order. As a Task it stays queued in TaskQueue until a size is known and the buffer
 * exists. A texture holder, once made, is pointed at every rebuilt texture.
 */
package render;

import android.opengl.GLES20;

import java.util.ArrayDeque;

/**
 * An offscreen frame the effects draw into; applyViewport makes it the target until resetViewport
 * goes back to the one before.
 */
public class RenderTarget implements Task {
	/**
	 * Stack of applied targets with the innermost at the head; it is static and has no locking, so
	 * every apply and reset must run on the GL thread.
	 */
	private static final ArrayDeque<RenderTarget> bound = new ArrayDeque<>();

	/** Overlay index of a frame slot (VideoTrack sorts by it). */
	public int orientation = 0;
	private final OffscreenBuffer buffer = new OffscreenBuffer();
	private TextureRenderer holder;
	private int width = 0, height = 0;
	private boolean created = false;

	public RenderTarget() {
	}

	public RenderTarget(int index) {
		orientation = index;
	}

	@Override
	public void run() {
		recreate();
	}

	@Override
	public boolean isDone() {
		return created;
	}

	public void recreate() {
		if (width <= 0 || height <= 0) return;
		buffer.release();
		buffer.resize(width, height, 1);
		created = true;
		// The rebuilt buffer may carry a new texture id, so the holder is pointed at it again.
		if (holder != null) holder.setTexture(buffer.getTextureId(), width, height);
	}

	public void resizeAdaptive(int w, int h) {
		if (w == width && h == height && created) return;
		width = w;
		height = h;
		recreate();
	}

	public void resizePowerOfTwo(int w, int h) {
		// Rounds each side up to a power of two: 600 gives highestOneBit(599) = 512, shifted to
		// 1024; 512 stays 512; 0 or 1 gives 2.
		resizeAdaptive(Integer.highestOneBit(Math.max(1, w - 1)) << 1, Integer.highestOneBit(Math.max(1, h - 1)) << 1);
	}

	public void applyViewport(boolean clear) {
		if (!created) recreate();
		bound.push(this);
		buffer.bind();
		if (clear) GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public void resetViewport() {
		// Removes this target wherever it sits in the stack, not only at the top, then rebinds
		// whatever is now innermost.
		bound.remove(this);
		applyCurrent();
	}

	/** Binds the innermost target still applied, or the view. */
	public static void applyCurrent() {
		RenderTarget top = bound.peek();
		if (top != null) {
			top.buffer.bind();
		} else {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GlUtil.restoreViewport();
		}
	}

	public int getTextureId() {
		return buffer.getTextureId();
	}

	public TextureRenderer getTextureHolder() {
		if (holder == null) {
			holder = new TextureRenderer(buffer.getTextureId(), true);
			holder.setTexture(buffer.getTextureId(), width, height);
		}
		return holder;
	}
}
