/*
 * Draws an input texture into an offscreen RGBA texture and returns that texture's id. The draw
 * applies a model matrix built from the rotation, scale and offset setters, and a view matrix
 * rebuilt from the output size. The framebuffer and its draw target are created on the first
 * render call with that call's size, and later calls reuse them. Each render saves the framebuffer
 * that was bound before it and restores it, so callers keep their own binding.
 */
package render;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import app.effect.scene.Matrix4;
import app.effect.scene.Vector2;

import java.nio.IntBuffer;

public class FrameEnhanceEffect
{
	/**
	 * Used as translation factors on the output size: at a width of 1280, scaleX 0.5 moves the
	 * quad by 640.
	 */
	private float scaleX = -1;
	private float scaleY = -1;
	private float rotation = 0;
	@SuppressWarnings("unused")
	private float defaultScale = 1;

	ShaderProgram program = null;

	Matrix4 modelMatrix = null;
	Matrix4 viewMatrix = null;
	FrameBuffer frameBuffer;

	FloatPair renderTarget = null;
	/**
	 * Used as the scale factors of the model matrix, after the rotation.
	 */
	float offsetX, offsetY;
	boolean initialized = false;

	public FrameEnhanceEffect()
	{
		program = new ShaderProgram();

		program.setVertexSource( "" +
								 "precision mediump float;\n" +
								 "attribute vec3 hlv_position;\n" +
								 "uniform mat4 matrix; \n" +
								 "uniform mat4 viewMat; \n" +
								 "attribute vec2 hlv_texcoord;\n" +
								 " \n" +
								 "varying vec2 outTexCoord; \n" +
								 " \n" +
								 "void main(void) { \n" +
								 "\tgl_Position =  viewMat * matrix * vec4(hlv_position.xyz, 1.0); \n" +
								 "\toutTexCoord = hlv_texcoord; \n" +
								 "} \n\n" );

		program.setFragmentSource( "" +
								   "precision mediump float;\n" +
								   "uniform sampler2D hl_images[1]; \n" +
								   " \n" +
								   "varying vec2 outTexCoord; \n" +
								   " \n" +
								   "void main(void) \n" +
								   "{ \n" +
								   "       gl_FragColor = texture2D( hl_images[0], outTexCoord ); \n" +
								   "} \n\n" );

		modelMatrix = new Matrix4();
		viewMatrix = new Matrix4();
		frameBuffer = new FrameBuffer();
	}

	/**
	 * Allocates an empty w×h RGBA texture with linear filtering and edge clamping, and attaches it
	 * as the color target of a new framebuffer. If the framebuffer is incomplete the method only
	 * logs, and the framebuffer is still used. The new framebuffer stays bound when the method
	 * returns.
	 */
	private void createFrameBuffer( FrameBuffer frameBuffer, int w, int h )
	{
		GLES20.glGenTextures( 1, frameBuffer.textureId, 0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, frameBuffer.textureId[0] );
		GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null );
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );

		GLES20.glGenFramebuffers( 1, frameBuffer.fboId, 0 );
		GLES20.glBindFramebuffer( GLES30.GL_DRAW_FRAMEBUFFER, frameBuffer.fboId[0] );
		GLES20.glFramebufferTexture2D( GLES30.GL_DRAW_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
									   GLES20.GL_TEXTURE_2D, frameBuffer.textureId[0], 0 );

		int status = GLES20.glCheckFramebufferStatus( GLES30.GL_DRAW_FRAMEBUFFER );
		if ( status != GLES20.GL_FRAMEBUFFER_COMPLETE )
		{
			if ( status == GLES20.GL_FRAMEBUFFER_UNSUPPORTED )
				Log.e("FrameEnhanceEffect", "unsupported framebuffer format");

			Log.e("FrameEnhanceEffect", "invalid framebuffer config");
		}
	}

	public void setRotation( float degree )
	{
		this.rotation = degree;
	}

	public void setOffset( float x, float y )
	{
		offsetX = x;
		offsetY = y;
	}

	public void setScale( float x, float y )
	{
		scaleX = x;
		scaleY = y;
	}

	public int render( TextureRenderer texture, int width, int height )
	{
		// The size is fixed by the first call: later calls with other sizes still draw into the
		// first texture.
		if ( !initialized )
		{
			createFrameBuffer( frameBuffer, width, height );
			renderTarget = new FloatPair(width, height);
			initialized = true;
		}

		modelMatrix.setIdentity();
		modelMatrix.translate2( new Vector2(scaleX*width, scaleY*height) );
		// Converts degrees to radians, e.g. 90 becomes about 1.5708.
		modelMatrix.rotateZ( rotation * 3.14159f / 180.0f );
		Vector2 v = new Vector2(offsetX, offsetY);
		modelMatrix.scale2( v );

		viewMatrix = Matrix4.orthographic( 0, width, height, 0 );

		// Remember the currently bound framebuffer so it can be restored afterwards.
		IntBuffer buffer = IntBuffer.allocate(4);
		// Reads the name of the bound framebuffer into the buffer's first element, so it can be
		// rebound at the end.
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, buffer);
		int defaultFrameBuffer = buffer.get(0);

		frameBuffer.bind();
		// Clears to transparent black so pixels outside the drawn quad stay transparent.
		GLES20.glClearColor( 0, 0, 0, 0.0f );
		GLES20.glClearDepthf( 0.0f );
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );

		program.activate();
		program.setFxFrame( 0, texture );
		program.setMat4( "matrix", modelMatrix.values );
		program.setMat4( "viewMat", viewMatrix.values );

		renderTarget.draw();

		// Unbinds the input texture so later GL work does not sample it by accident.
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
		program.deactivate();
		frameBuffer.unbind();

		// Needed because unbind always binds 0, which may not be the caller's framebuffer.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
		// Every call returns the same texture id, so the next render overwrites what the caller
		// got last time.
		return frameBuffer.textureId[0];
	}

	/**
	 * Stores the GL names in one-element arrays because the glGen calls write into arrays; -1
	 * means not created yet.
	 */
	static class FrameBuffer
	{
		public int[] fboId = { -1 };
		public int[] textureId = { -1 };

		void bind()
		{
			// Before creation the ids are -1, so the call leaves the current binding alone.
			if( fboId[0] > 0 )
				GLES20.glBindFramebuffer( GLES30.GL_DRAW_FRAMEBUFFER, fboId[0] );
		}
		void unbind()
		{
			GLES20.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0);
		}
	}

}
