/*
 * Fills the mesh with the tint colour alone, alpha blended, and samples no texture.
 */
package app.effect;

import android.opengl.GLES20;

/**
 * A flat colour: the tint.
 */
public class SolidColorMaterial extends FxMaterialBase {
    public SolidColorMaterial() {
        super("void main(){\n" +
                "gl_FragColor = uTint;\n" +
                "}\n", GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
