/*
 * A GLSurfaceView fixed to a GLES 2 context; the constructor sets the version before any renderer
 * can be attached, as GLSurfaceView requires.
 */
package render;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The preview surface: a GLES 2 view the timeline preview draws into.
 */
public class EglSurfaceView extends GLSurfaceView {
	public EglSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
	}
}
