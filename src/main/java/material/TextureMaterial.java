/*
 * Holds an RGBA colour, opaque white by default, and maskId, which stays -1 until a mask texture
 * is assigned.
 */
package material;

import app.effect.scene.Layer;
import app.effect.scene.Vector4;

/**
 * A theme material of shader "texture": a texture layer, optionally masked by texture maskId.
 */
public class TextureMaterial extends Layer {
    public Vector4 color = new Vector4(1.0f, 1.0f, 1.0f, 1.0f);
    public int maskId = -1;
}
