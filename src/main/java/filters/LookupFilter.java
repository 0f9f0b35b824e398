/*
 * The constructor builds the shader and the table's texture renderer. A decoded table placed in
 * tableBitmap is uploaded by the next render on the GL thread, and the bitmap is then freed. The
 * shader picks the two tiles on either side of the blue value and blends them by blue's fraction.
 * It then mixes the mapped colour into the source by getStrength, which a subclass can override.
 */
package filters;

import android.graphics.Bitmap;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

/**
 * Maps each colour through a lookup table: a 512x512 image of 8x8 tiles of 64x64, blue picks the
 * tile, red and green the texel. Until a table is given the frame passes through unchanged.
 */
public class LookupFilter extends Effect {
    ShaderProgram program = null;
    FloatPair quad = null;
    TextureRenderer table = null;
    /** Decoded table waiting for its upload on the GL thread. */
    protected Bitmap tableBitmap = null;
    /**
     * Set once an upload succeeds. Until then strength is passed as 0, and the mix returns the
     * source colour unchanged.
     */
    boolean hasTable = false;

    public LookupFilter() {
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);
        // Worked example: blue 0.5 becomes 31.5. That picks tiles 31 (column 7, row 3) and 32
        // (column 0, row 4), blended half and half.
        program = new ShaderProgram("",
                "uniform float strength;\n" +
                "void main(){\n" +
                "vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
                "float blue = color.b * 63.0;\n" +
                "vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
                "vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
                "vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "vec4 mapped = mix(texture2D(hl_images[1], t1), texture2D(hl_images[1], t2), fract(blue));\n" +
                "gl_FragColor = vec4(mix(color.rgb, mapped.rgb, strength), color.a);\n" +
                "}\n");
        table = new TextureRenderer();
    }

    /** How much of the mapped colour replaces the source, 0..1. */
    protected float getStrength() {
        return 1.0f;
    }

    @Override
    protected void render(float time) {
        program.activate();
        // the bitmap is kept until an upload succeeds
        if (tableBitmap != null && table.loadBitmap(tableBitmap, false)) {
            tableBitmap.recycle();
            tableBitmap = null;
            hasTable = true;
        }
        program.setDuration(progress);
        program.setTime(time);
        program.setFloat("strength", hasTable ? getStrength() : 0.0f);
        program.setFxFrame(1, table);
        program.setFxFrame(0, slots[0]);
        quad.draw();
        program.deactivate();
    }
}
