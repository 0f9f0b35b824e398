/*
 * Draws one frame of an external OES texture as a quad that fills the viewport. The vertex shader
 * rotates the quad by uAngle and maps texture coordinates through the texture's transform matrix.
 * The fragment shader samples the external image. The program is linked lazily on the first draw
 * and kept after that. reset only zeroes the id, so the next draw links again in whatever GL
 * context is current.
 */
package drawer;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Draws an external (OES) video texture, rotated, over the whole surface. */
public class VideoDrawer {
	private static final String VERTEX = "attribute vec2 aPos;\nattribute vec4 aTex;\nuniform mat4 uTex;\n"
			+ "uniform float uAngle;\nvarying vec2 vTex;\nvoid main() {\n"
			+ "  float c = cos(uAngle), s = sin(uAngle);\n"
			+ "  gl_Position = vec4(aPos.x * c - aPos.y * s, aPos.x * s + aPos.y * c, 0.0, 1.0);\n"
			+ "  vTex = (uTex * aTex).xy;\n}\n";
	private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\nuniform samplerExternalOES uImage;\nvarying vec2 vTex;\n"
			+ "void main() { gl_FragColor = texture2D(uImage, vTex); }\n";
	/**
	 * Four triangle-strip vertices, each given as x, y, u, v: positions span -1..1 and texture
	 * coordinates span 0..1.
	 */
	private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};
	/**
	 * A direct buffer in native order, which glVertexAttribPointer needs when it reads from a
	 * client-side Buffer.
	 */
	private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
	private int program;

	/** Forgets the program; the next draw builds it again. */
	public void reset() {
		program = 0;
	}

	public void draw(int textureId, float[] texMatrix, int degree, int width, int height) {
		if (program == 0) {
			program = link();
		}
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// With a negative id the surface is only cleared and nothing is drawn.
		if (textureId < 0) {
			return;
		}
		GLES20.glUseProgram(program);
		int pos = GLES20.glGetAttribLocation(program, "aPos");
		int tex = GLES20.glGetAttribLocation(program, "aTex");
		quad.position(0);
		// The stride is 16 bytes, or 4 floats per vertex. Setting position 2 below makes the
		// texture attribute start reading at u.
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
		quad.position(2);
		GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glEnableVertexAttribArray(tex);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
		// Degrees are turned into radians and negated. Degree 90 gives -π/2, which maps (1,0) to
		// (0,-1): a quarter turn clockwise in GL's y-up space.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAngle"), (float) Math.toRadians(-degree));
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static int link() {
		int p = GLES20.glCreateProgram();
		GLES20.glAttachShader(p, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(p, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
		GLES20.glLinkProgram(p);
		return p;
	}

	private static int shader(int type, String source) {
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, source);
		GLES20.glCompileShader(s);
		return s;
	}
}
