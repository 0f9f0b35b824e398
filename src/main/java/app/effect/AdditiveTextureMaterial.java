/*
 * Additive blend: the tinted texel, scaled by its own alpha, is added to the colour already drawn.
 */
package app.effect;

import android.opengl.GLES20;

/**
 * The tinted texture added onto what is below.
 */
public class AdditiveTextureMaterial extends FxMaterialBase {
    public AdditiveTextureMaterial() {
        super("void main(){\n" +
                "gl_FragColor = texture2D(uMain, vUv0) * uTint;\n" +
                "}\n", GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    }
}
