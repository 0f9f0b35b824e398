/*
 * Carries an RGBA colour for an additive-blend layer, opaque white by default.
 */
package material;

import app.effect.scene.Layer;
import app.effect.scene.Vector4;

/**
 * A theme material of shader "blend_additive".
 */
public class AdditiveMaterial extends Layer {
    public Vector4 color = new Vector4(1.0f, 1.0f, 1.0f, 1.0f);
}
