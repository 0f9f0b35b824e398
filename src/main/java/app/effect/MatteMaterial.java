/*
 * Draws only the tint colour, with alpha equal to the tint alpha times the texture alpha, so the
 * texture acts as a stencil shape.
 */
package app.effect;

import android.opengl.GLES20;

/**
 * The tint colour shown through the texture alpha (a matte).
 */
public class MatteMaterial extends FxMaterialBase {
    public MatteMaterial() {
        super("void main(){\n" +
                "gl_FragColor = vec4(uTint.rgb, uTint.a * texture2D(uMain, vUv0).a);\n" +
                "}\n", GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
