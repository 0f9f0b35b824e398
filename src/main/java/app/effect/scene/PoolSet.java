/*
 * Each field holds one material object built in the constructor: unlit, mask, color texture,
 * additive texture, solid color and matte. Every PoolSet therefore owns its own six instances. The
 * fields are public and can be replaced after construction.
 */
package app.effect.scene;

import app.effect.AdditiveTextureMaterial;
import app.effect.ColorTextureMaterial;
import app.effect.MatteMaterial;
import app.effect.MaskMaterial;
import app.effect.SolidColorMaterial;
import app.effect.UnlitMaterial;

public class PoolSet {
    public UnlitMaterial transformPool = null;
    public MaskMaterial spritePool = null;
    public ColorTextureMaterial cameraPool = null;
    public AdditiveTextureMaterial lightPool = null;
    public SolidColorMaterial shaderPool = null;
    public MatteMaterial bufferPool = null;

    public PoolSet() {
        this.transformPool = new UnlitMaterial();
        this.spritePool = new MaskMaterial();
        this.cameraPool = new ColorTextureMaterial();
        this.lightPool = new AdditiveTextureMaterial();
        this.shaderPool = new SolidColorMaterial();
        this.bufferPool = new MatteMaterial();
    }
}
