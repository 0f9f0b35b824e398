/*
 * Owns one GL texture name together with the EGL context that was current when it was made.
 * generate creates the name with retries and sets clamp-to-edge wrapping and linear filtering.
 * release deletes the name only when that context is current again; otherwise it just forgets it.
 * attach adopts an outside name without recording a context, while attachWithContext with true
 * records the context. Upload and copy bind the texture and replace level 0 only while it is
 * valid.
 */
package app.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import util.DebugLog;

public class GlTexture {

	boolean owned = false;

	int textureId = -1;

	/**
	 * While this is null, release never calls glDeleteTextures.
	 */
	private EGLContext context = null;

	public GlTexture() {
	}

	public boolean validate() {
		// Also regenerates when GL no longer knows the name; a detached texture is checked as name
		// 0.
		if (isDetached() || !GLES20.glIsTexture(getTextureId())) {
			generate(true);
		}
		return isValid();
	}

	public void generate(boolean force) {
		// An owned name is kept unless force is set; validate passes true.
		if (owned && textureId >= 0 && !force) {
			return ;
		}
		int[] texture = new int[1];
		// up to four attempts to obtain a texture name
		int retry = 4;
		int error = 0;
		int tex = -1;
		do {
			error = 0;
			// Clears any earlier error, so the check below reflects only glGenTextures.
			GLES20.glGetError();
			GLES20.glGenTextures(1, texture, 0);
			error = GLES20.glGetError();
			tex = error == GLES20.GL_NO_ERROR ? texture[0] : -1;
			// A failed attempt stores -1, so isValid stays false until a later attempt succeeds.
			textureId = tex;
			retry--;
		} while (tex < 0 && retry > 0);
		if (tex >= 0) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			owned = true;
			context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
		}
	}

	public void release() {
		if (isValid()) {
			if (context != null) {
				EGL10 egl = (EGL10) EGLContext.getEGL();
				EGLContext sync = egl.eglGetCurrentContext();
				EGLContext capture =  context;
				// only delete when the creating context is current
				if (capture != EGL10.EGL_NO_CONTEXT && capture != null) {
					// Either identity or equals counts as the same context; a different current
					// context leaves the name undeleted.
					if (capture == sync || capture.equals(sync)) {
						GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
					}
				}
			}
		}
		// The fields reset even when nothing was deleted, so the object can be generated or
		// attached again.
		textureId = -1;
		owned = false;
		context = null;
	}

	public int getTextureId() {
		// In GL, 0 names no texture object, so a detached wrapper never hands out -1.
		return (textureId >= 0 && isValid() ? textureId : 0);
	}

	public int fetchTextureId() {
		generate(false);
		return getTextureId();
	}

	public void attach(int texture) {
		if (texture >= 0) {
			release();
			// release above cleared the context, so a later release will not delete this name.
			textureId = texture;
			owned = true;
		}
	}

	public void attachWithContext(int texture, boolean captureContext) {
		if (texture >= 0) {
			release();
			textureId = texture;
			owned = true;
			if (captureContext) {
				context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
			}
		}
	}

	public boolean isDetached() {
		return !isValid();
	}

	public boolean isValid() {
		return (owned && textureId >= 0);
	}

	public int upload(Bitmap bitmap) {
		int textureId = 0;
		if (isValid()) {
			textureId = 0;
			if (bitmap != null && !bitmap.isRecycled()) {
				GLES20.glGetError();
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
				DebugLog.checkGlError("bindTexture");
				try {
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
					DebugLog.checkGlError("texImage2D:" + bitmap.getWidth() + ", " +  bitmap.getHeight());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return textureId;
	}

	public int uploadBuffer(ByteBuffer buffer, int width, int height, int format) {
		int texture = 0;
		if (isValid()) {
			texture = 0;
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
					0, 6407, width, height, 0, 6407, format, buffer
			);
		}
		return texture;
	}

	public int copyFrom(int x, int y, int w, int h) {
		int textureId = 0;
		if (isValid()) {
			textureId = 0;
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
			// Reads from the framebuffer currently bound for reading, with x and y counted from
			// its lower-left corner.
			GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, 6407, x, y, w, h, 0);
		}
		return textureId;
	}
}
