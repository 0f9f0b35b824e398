/*
 * Multiply-style blend: the tinted texel is scaled by the destination colour, and the destination
 * is kept at one minus the texel's alpha.
 */
package app.effect;

import android.opengl.GLES20;

/**
 * The tinted texture multiplied onto what is below.
 */
public class ColorTextureMaterial extends FxMaterialBase {
    public ColorTextureMaterial() {
        super("void main(){\n" +
                "gl_FragColor = texture2D(uMain, vUv0) * uTint;\n" +
                "}\n", GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
