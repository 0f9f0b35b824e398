/*
 * An alpha-blended tinted sprite. Its alpha is also multiplied by the same texture's alpha at the
 * second uv set, so moving uTex1 moves the cut-out.
 */
package app.effect;

import android.opengl.GLES20;

/**
 * A textured sprite, cut out by the texture alpha under the second uv set.
 */
public class MaskMaterial extends FxMaterialBase {
    public MaskMaterial() {
        super("void main(){\n" +
                "vec4 c = texture2D(uMain, vUv0) * uTint;\n" +
                "c.a *= texture2D(uMain, vUv1).a;\n" +
                "gl_FragColor = c;\n" +
                "}\n", GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
