/*
 * Owns one GL framebuffer and its RGBA colour texture. resize creates both, or keeps them when
 * nothing changed. bind renders into them at their size, and unbind returns to the default
 * framebuffer. getTextureId hands the result to the next pass. Every call needs the GL context
 * current on the calling thread.
 */
package render;

import android.opengl.GLES20;

/**
 * A framebuffer with a colour texture the size of the view. GLES 2 draws it single-sampled, so the
 * sample count is kept only to tell sizes apart and resolve has nothing to copy.
 */
public class OffscreenBuffer {
	private int framebuffer = 0, texture = 0;
	private int width = 0, height = 0, samples = 1;

	public void resize(int w, int h, int sampleCount) {
		// Same size and sample count with a buffer already made: nothing is recreated, so calling
		// resize every frame is cheap.
		if (framebuffer != 0 && w == width && h == height && sampleCount == samples) return;
		// Deletes the old objects first so a size change doesn't leave them allocated.
		release();
		width = w;
		height = h;
		samples = sampleCount;
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		texture = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		// Null data allocates the texture storage without uploading any pixels.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// Linear filters without mipmaps keep the texture complete, so GLES 2 can sample it.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glGenFramebuffers(1, ids, 0);
		framebuffer = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
		// Unbound so drawing goes to the default framebuffer until bind is called.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public void bind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		// unbind doesn't restore the viewport, so callers reset it, for instance with
		// GlUtil.restoreViewport.
		GLES20.glViewport(0, 0, width, height);
	}

	public void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public void resolve() {
	}

	public int getTextureId() {
		return texture;
	}

	public void release() {
		if (framebuffer != 0) GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
		if (texture != 0) GLES20.glDeleteTextures(1, new int[]{texture}, 0);
		// Zeroed so a second release deletes nothing and the next resize rebuilds.
		framebuffer = texture = 0;
	}
}
