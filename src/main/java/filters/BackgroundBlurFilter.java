/*
 * Fills the output either with a flat colour, when mode is 0, or with an image that is blurred by
 * repeated small-kernel passes and then scaled to cover the view. setFloatParam supplies the pass
 * count, mode and background colour. setStringParam supplies the image path, and each path's GL
 * texture is loaded once and then cached. render builds both shader programs and two 512x512
 * render targets on first use, alternates the blur between the targets, and then draws the last
 * result through an orthographic cover-fit transform. All GL work, including clearTextureCache,
 * needs a current GL context on the calling thread.
 */
package filters;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import enjoy.log.Logger;

import java.util.Hashtable;
import java.util.Iterator;

import render.Effect;
import render.FloatPair;
import render.GlTexture;
import render.RenderTarget;
import render.ShaderProgram;

public class BackgroundBlurFilter extends Effect {
    /**
     * Both targets are created on the first non-flat render. Blur passes alternate between them,
     * so each pass reads the texture the previous pass wrote.
     */
    RenderTarget pingBuffer = null;
    RenderTarget pongBuffer = null;

    /**
     * Maps an image path to its loaded GlTexture, so choosing the same path again reuses the
     * texture instead of reading the file.
     */
    Hashtable textureCache = new Hashtable();
    FloatPair quad = new FloatPair(2.0f, 2.0f);

    ShaderProgram transformProgram = null;
    ShaderProgram blurProgram = null;

    GlTexture imageTexture = null;

    /**
     * Output size in pixels. It sets the orthographic bounds and the cover scale in render.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    int reserved = 0;
    int blurPasses = 0;
    /**
     * When true, the next parameter call deletes every cached texture before it applies its own
     * value.
     */
    boolean cacheDirty = false;
    /**
     * 0 draws only the flat background colour; any other value draws the blurred image.
     */
    int mode = 0;

    float bgRed = 0;
    float bgGreen = 0;
    float bgBlue = 0;

    @Override
    protected void render(float time) {
        if (mode == 0) {
            GLES20.glClearColor(bgRed, bgGreen, bgBlue, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Puts the clear colour back to opaque black so that later clears elsewhere are not
            // tinted by the background colour.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            return;
        }

        // Both programs are built together, so testing one of them is enough.
        if (transformProgram == null) {
            createTransformProgram();
            createBlurProgram();
        }

        if (pingBuffer == null) {
            this.pingBuffer = new RenderTarget();
            this.pongBuffer = new RenderTarget();

            // Every pass renders at this fixed size whatever the image size; the final draw's
            // scale restores the aspect ratio.
            this.pingBuffer.resizePowerOfTwo(512, 512);
            this.pongBuffer.resizePowerOfTwo(512, 512);

            this.pingBuffer.run();
            this.pongBuffer.run();
        }

        int oldViewport[] = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, oldViewport, 0);


        int lastTextureId = 0;
        RenderTarget[] sets = {pingBuffer, pongBuffer};
        this.blurProgram.activate();
        // With 512 here the blur shader steps 1.23 / 512 ≈ 0.0024 in texture units, about 1.2
        // texels of the target.
        this.blurProgram.setFloat2("view_size", 512, 512);

        // Blur passes alternate between the two render targets, each reading the previous result
        for (int i = 0; i < blurPasses; i++) {
            // Even passes write pingBuffer and odd passes write pongBuffer. With 3 passes the
            // order is ping, pong, ping, and lastTextureId ends as ping's texture.
            RenderTarget targetBuffer = sets[i % 2];
            targetBuffer.applyViewport(false);

            // Only the first pass reads the source image; later passes read the previous output.
            // imageTexture must already be set through the "file" parameter whenever mode is
            // nonzero.
            if (i == 0) {
                this.blurProgram.setFrame(0, this.imageTexture.textureId);
            } else {
                this.blurProgram.setFrame(0,lastTextureId);
            }

            quad.draw();
            targetBuffer.resetViewport();

            lastTextureId = targetBuffer.getTextureId();
        }
        this.blurProgram.deactivate();

        RenderTarget.applyCurrent();

        float hw = 0.5f * viewWidth;
        float hh = 0.5f * viewHeight;

        float[] projectionMat = new float[16];
        float[] transformMat = new float[16];
        float[] mvpMat = new float[16];

        Matrix.setIdentityM(projectionMat, 0);
        Matrix.setIdentityM(transformMat, 0);

        float tw = this.imageTexture.width;
        float th = this.imageTexture.height;
        float hhw = 0.5f * this.imageTexture.width;
        float hhh = 0.5f * this.imageTexture.height;

        // Cover fit: scale to the view height, and if that leaves the width short, scale to the
        // view width instead. For a 1920x1080 view and a 500x2000 image, 1080/2000 = 0.54 gives a
        // width of 270, which is under 1920. The scale therefore becomes 1920/500 = 3.84, and the
        // image spans 1920x7680 with the overflow outside the view.
        float targetScale = (float) viewHeight / th;
        if (tw * targetScale < viewWidth) {
            targetScale = viewWidth / tw;
        }

        // A zero view dimension would give an ortho volume of zero width or height, so in that
        // case the projection is left as identity.
        if (hw != 0 && hh != 0) {
            Matrix.orthoM(projectionMat, 0, -hw, hw, -hh, hh, -100.0f, 100.0f);
        }

        // The quad spans -1..1, so scaling by half the image size times targetScale gives the
        // scaled image size in the ortho projection's pixel units, centred on the view.
        Matrix.scaleM(transformMat, 0, hhw * targetScale, hhh * targetScale, 1.0f);
        Matrix.multiplyMM(mvpMat, 0, projectionMat, 0, transformMat, 0);
        transformProgram.activate();
        transformProgram.setMat4("matrix", mvpMat);

        transformProgram.setFrame(0, lastTextureId);
        // With no passes lastTextureId is still 0, so the unblurred image is drawn instead.
        if (blurPasses <= 0) {
            transformProgram.setFrame(0, this.imageTexture.textureId);
        }
        quad.draw();
        transformProgram.deactivate();
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "ImageBK","draw end!");
    }

    @Override
    public void setFloatParam(String name, float value) {
        if (cacheDirty) {
            clearTextureCache();
        }

        if ("blur".equals(name)) {
            // Rounded to a pass count: 2.5 gives 3 passes, and 0 or less skips blurring.
            blurPasses = Math.round(value);
        } else if ("mode".equals(name)) {
            mode = Math.round(value);
        } else if ("bk_R".equals(name)) {
            // The colour components go straight to glClearColor, which clamps them to 0..1.
            bgRed = value;
        } else if ("bk_G".equals(name)) {
            bgGreen = value;
        } else if ("bk_B".equals(name)) {
            bgBlue = value;
        }

    }

    @Override
    public void setStringParam(String name, String value) {
        if (cacheDirty) {
            clearTextureCache();
        }

        if ("file".equals(name)) {
            // Looks up the path: a miss loads the file once and stores the texture, and a hit
            // reuses it.
            Object cacheObject = textureCache.get(value);
            if (cacheObject == null) {
                cacheObject = GlTexture.fromFile(value);
                textureCache.put(value, cacheObject);
            }
            this.imageTexture = (GlTexture) cacheObject;
        }
    }

    /**
     * Deletes the GL texture name of every cached image, then empties the map so later lookups
     * load their files again.
     */
    protected void clearTextureCache() {
        cacheDirty = false;
        for (Iterator it = textureCache.values().iterator(); it.hasNext(); ) {
            GlTexture texture = (GlTexture) it.next();
            int[] textureId = {texture.textureId};
            GLES20.glDeleteTextures(1, textureId, 0);
        }
        textureCache.clear();
    }

    protected void createBlurProgram() {
        // The blur samples five taps, the centre and the four diagonals. Its weights 0.204164 +
        // 2×0.304005 + 2×0.093913 sum to 1.0, so a flat area keeps its brightness. The two +dy
        // taps weigh more than the two -dy taps. Texture coordinates come straight from the quad
        // position, with no vertical flip.
        blurProgram = new ShaderProgram(
                "uniform vec2  view_size;\n" +
                        "varying vec2  offset[5];\n" +
                        "void main(){\n" +
                        "  gl_Position=vec4(hlv_position,1);\n" +
                        "  float dx=1.23/view_size.x;\n" +
                        "  float dy=1.23/view_size.y;\n" +
                        "  vec2 a_uv=(hlv_position.xy+1.0)*0.5;\n" +
                        "  offset[0]=a_uv;\n" +
                        "  offset[1]=a_uv+vec2(dx,dy);\n" +
                        "  offset[2]=a_uv+vec2(-dx,dy);\n" +
                        "  offset[3]=a_uv+vec2(-dx,-dy);\n" +
                        "  offset[4]=a_uv+vec2(dx,-dy);\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "}\n"
                , "\n" +
                "varying vec2 offset[5];\n" +
                "uniform float bri;\n" +
                "void main(){\n" +
                "  vec3 color=vec3(0,0,0);\n" +
                "\n" +
                "  float r=0.125;\n" +
                "  color+=texture2D(hl_images[0],offset[0]).xyz*0.204164;\n" +
                "  color+=texture2D(hl_images[0],offset[1]).xyz*0.304005;\n" +
                "  color+=texture2D(hl_images[0],offset[2]).xyz*0.304005;\n" +
                "  color+=texture2D(hl_images[0],offset[3]).xyz*0.093913;\n" +
                "  color+=texture2D(hl_images[0],offset[4]).xyz*0.093913;\n" +
                "  gl_FragColor=vec4(color,1);\n" +
                "}\n"
        );
        blurProgram.run();
    }

    protected void createTransformProgram() {
        // Maps quad positions to 0..1 texture coordinates with y flipped, then applies the MVP
        // matrix. The fragment stage copies the colour and forces alpha to 1.
        transformProgram = new ShaderProgram(
                "uniform mat4 matrix;\n" +
                        "void main(){\n" +
                        "   hlf_texcoord=(hlv_position.xy+1.0)*0.5;\n" +
                        "   hlf_texcoord.y=1.0-hlf_texcoord.y;\n" +
                        "   vec4 pos=matrix*vec4(hlv_position.xyz,1);\n" +
                        "   gl_Position=pos;\n" +
                        "}", "void main(){\n" +
                "   vec2 uv=hlf_texcoord.xy;\n" +
                "   vec4 color=texture2D(hl_images[0],uv);\n" +
                "   gl_FragColor=vec4(color.xyz,1);\n" +
                "}\n"

        );
        transformProgram.run();

    }
}
