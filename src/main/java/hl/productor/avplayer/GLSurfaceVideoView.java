/*
 * Displays video frames through OpenGL, with the view acting as its own renderer. On each frame,
 * on the GL thread, it creates the texture on first use. The attached player's video sink then
 * updates that texture and the shared transform matrix. Finally the drawer renders the texture
 * with the player's rotation at the size recorded in onSurfaceChanged, which also resets the
 * drawer. With no player set, the texture is drawn with rotation 0.
 */
package hl.productor.avplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import drawer.VideoDrawer;
import glutil.GlesSupport;
import texture.TextureRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL渲染的GLSurfaceView,使用OpenGL实现将特定的纹理ID渲染到屏幕上
 */
public class GLSurfaceVideoView extends GLSurfaceView implements GLSurfaceView.Renderer {
	VideoDrawer videoDrawer;
	float[] transformMatrix = new float[16];
	private TextureRenderer textureRenderer;
	int surfaceWidth = 0, surfaceHeight = 0;
	private VideoPlayer player;

	public GLSurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGL();
	}

	private void initGL() {

		if (GlesSupport.isGles3Supported(this.getContext())) {
			setEGLContextClientVersion(3);
		} else {
			setEGLContextClientVersion(2);
		}
		// GLSurfaceView requires the client version to be chosen before setRenderer, which starts
		// the render thread.
		setRenderer(this);
		videoDrawer = new VideoDrawer();
		textureRenderer = new TextureRenderer();
		Matrix.setIdentityM(transformMatrix, 0);

	}

	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		videoDrawer.reset();
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		if (!textureRenderer.isCreated()) {
			textureRenderer.create();
			textureRenderer.getTextureId();
		}
		int degree = 0;
		if (player != null) {
			player.getVideoSink().updateTexture(textureRenderer, transformMatrix);
			degree = player.getRotationDegree();
		}

		videoDrawer.draw(textureRenderer.getTextureId(),
				transformMatrix, degree, surfaceWidth,
				surfaceHeight);
		
		
	}

	public void setPlayer(VideoPlayer player) {
		this.player = player;
	}
}
