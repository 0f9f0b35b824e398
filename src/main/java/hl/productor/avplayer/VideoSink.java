/*
 * Creates the SurfaceTexture lazily on the first update, on the renderer's texture id. Every
 * update latches the newest frame and writes its transform into the caller's array.
 */
package hl.productor.avplayer;

import android.graphics.SurfaceTexture;

import texture.TextureRenderer;

/** Where a player's frames land: a SurfaceTexture on the renderer's texture. */
public class VideoSink {
    private SurfaceTexture surfaceTexture;

    public void updateTexture(TextureRenderer renderer, float[] transformMatrix) {
        if (surfaceTexture == null) {
            // Made only once, so a later call with another renderer keeps using the first texture.
            surfaceTexture = new SurfaceTexture(renderer.getTextureId());
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
    }
}
