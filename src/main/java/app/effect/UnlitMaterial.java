/*
 * A plain alpha-blended draw of the tinted main texture at the first uv set.
 */
package app.effect;

import android.opengl.GLES20;

/**
 * The main texture, tinted, alpha blended.
 */
public class UnlitMaterial extends FxMaterialBase {
    public UnlitMaterial() {
        super("void main(){\n" +
                "gl_FragColor = texture2D(uMain, vUv0) * uTint;\n" +
                "}\n", GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
