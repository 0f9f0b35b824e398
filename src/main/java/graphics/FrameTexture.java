/*
 * Wraps one GL texture id together with whether this object created it. attachWithContext can
 * point it at any id. generate creates a new clamp-to-edge texture, and validate calls generate
 * whenever the current id isn't owned. The upload and copy methods bind the id and write level 0,
 * so they need a current GL context and a valid id, which validate provides.
 */
package graphics;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;

/**
 * A 2D GL texture a renderer draws from: its own, or one attached from elsewhere (detached from
 * its own then).
 */
public class FrameTexture {
	private int textureId = 0;
	private boolean owned = false;

	/** Attaches texture id; shared textures are never deleted here. */
	public void attachWithContext(int id, boolean shared) {
		textureId = id;
		// For example, attach(5) stores 5 as not owned, so a later validate replaces it with a
		// generated texture. attachWithContext(5, false) keeps 5 as owned.
		owned = !shared && id > 0;
	}

	public void attach(int id) {
		attachWithContext(id, true);
	}

	/** True with no own texture: one must be generated before uploads. */
	public boolean isDetached() {
		return textureId <= 0 || !owned;
	}

	public void generate(boolean linear) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		owned = true;
		// The same filter is used for minification and magnification. No mipmaps are made, so only
		// the two non-mip filters fit.
		int filter = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	/** Makes sure there is a texture to upload into; false when none could be made. */
	public boolean validate() {
		if (isDetached()) generate(true);
		return isValid();
	}

	public boolean isValid() {
		return textureId > 0;
	}

	public int getTextureId() {
		return textureId;
	}

	public void upload(Bitmap bitmap) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Allocates level 0 at the bitmap's size and format on every call, replacing any storage
		// from before.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public void uploadBuffer(Buffer pixels, int width, int height, int type) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// type sets the component type, for example GL_UNSIGNED_BYTE for 4 bytes per pixel. Null
		// pixels allocate storage without filling it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, type, pixels);
	}

	/** Copies a rectangle of the bound framebuffer into the texture. */
	public void copyFrom(int x, int y, int width, int height) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Copies to offset 0,0, so the texture must already have storage of at least width x
		// height, for example from uploadBuffer.
		GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, x, y, width, height);
	}
}
