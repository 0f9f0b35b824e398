/*
 * Joins a texture and a 2D transform to a material renderer. selectTexture picks the texture
 * source from textureIndex. applyTransform rebuilds the local matrix from position and scale, then
 * passes it, the world matrix, the flip flag and the texture to the renderer. Without a renderer,
 * applyTransform does nothing.
 */
package app.effect.scene;

import app.effect.FxMaterialBase;

public abstract class Layer {
    public BlendMode blendMode = BlendMode.Default;
    public int textureIndex = -999;
    public Vector2 position = new Vector2();
    public Vector2 scale = new Vector2(1.0f, 1.0f);
    public Vector2 pivot = new Vector2();
    public Vector2 size = new Vector2(1.0f, 1.0f);
    public Matrix4 localMatrix = new Matrix4();
    public Matrix4 worldMatrix = new Matrix4();
    public FxMaterialBase renderer = null;
    public EffectTexture texture = null;
    /**
     * Passed to the renderer's setFlip: selectTexture sets 1 for the main and material textures
     * and 0 for the four video textures.
     */
    public int useTexture = 1;

    public void applyTransform() {
        if (this.renderer == null) {
            return;
        }
        // Rebuilt from identity on each call, so repeated calls do not stack. translateM and
        // scaleM post-multiply, so a vertex is scaled first and then moved. With position (0.5, 0)
        // and scale (2, 2), the point (1, 0) maps to (2.5, 0).
        this.localMatrix.setIdentity();
        this.localMatrix.translate2(this.position);
        this.localMatrix.scale2(this.scale);
        this.renderer.useProgram();
        this.renderer.setTex0Matrix(this.localMatrix);
        this.renderer.setTex1Matrix(this.worldMatrix);
        this.renderer.setFlip(this.useTexture);
        // With no texture chosen, the renderer keeps whatever main texture it already had.
        if (this.texture != null) {
            this.renderer.setMainTexture(this.texture);
        }
    }

    /**
     * Picks the texture for this layer: -1 and -100..-103 select the given single
     * textures, -999 keeps the current one, any other value indexes the material textures.
     */
    public void selectTexture(EffectTexture[] materialTextures, EffectTexture mainTexture, EffectTexture videoTexture1, EffectTexture videoTexture2, EffectTexture videoTexture3, EffectTexture videoTexture4) {
        if (this.textureIndex == -1) {
            this.texture = mainTexture;
            this.useTexture = 1;
        } else if (this.textureIndex == -100) {
            this.texture = videoTexture1;
            this.useTexture = 0;
        } else if (this.textureIndex == -101) {
            this.texture = videoTexture2;
            this.useTexture = 0;
        } else if (this.textureIndex == -102) {
            this.texture = videoTexture3;
            this.useTexture = 0;
        } else if (this.textureIndex == -103) {
            this.texture = videoTexture4;
            this.useTexture = 0;
        } else if (this.textureIndex != -999) {
            // A null array leaves texture and useTexture unchanged. An index outside the array
            // throws ArrayIndexOutOfBoundsException.
            if (materialTextures != null) {
                this.useTexture = 1;
                this.texture = materialTextures[this.textureIndex];
            }
        }
    }
}
