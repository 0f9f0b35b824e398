/*
 * Applies user-set color adjustments to the incoming frame in four shader passes. Pass one grades
 * temperature, shadows, highlights, saturation, brightness, contrast and tint into an offscreen
 * target. Pass two blurs that result vertically into a second target. Pass three finishes the blur
 * horizontally, uses it to sharpen the graded image and adds a vignette into a third target. Pass
 * four draws that result, or the untouched input past a split line, into the framebuffer bound on
 * entry. Settings arrive as strings through setStringParam into static fields read on each render;
 * the offscreen targets are set up once per start, and onStop resets this.
 */
package filters;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.IntBuffer;

import render.Effect;
import render.FloatPair;
import render.GlUtil;
import render.RenderConfig;
import render.RenderTarget;
import render.RenderUtils;
import render.ShaderProgram;

/**
 * Color adjust filter
 */
public class ColorAdjustFilter extends Effect {

    /**
     * Static, so every instance of this filter shares one set of settings and setStringParam on
     * any instance changes what all of them render. All start at 0.
     */
    private static float temperature;
    private static float highlight;
    private static float shadow;
    private static float vignette;
    private static float contrast;
    private static float brightness;
    private static float saturation;
    private static float sharpness;
    private static float hue;

    ShaderProgram unusedProgram = null;
    ShaderProgram colorProgram = null;
    ShaderProgram blurVerticalProgram = null;
    ShaderProgram blurHorizontalProgram = null;

    ShaderProgram splitProgram = null;
    /**
     * False until the first render after construction or onStop has sized and recreated the
     * targets and written the blur step uniforms.
     */
    boolean initialized2 = false;
    FloatPair quad = null;

    /**
     * Horizontal texture coordinate at which the split pass switches from the filtered image to
     * the original. At 1.0 every pixel, whose x lies in 0..1, shows the filtered image.
     */
    float splitProportion = 1.0f;

    /**
     * Index 0 holds the graded image, 1 its vertical blur, and 2 the sharpened and vignetted
     * result read by the split pass.
     */
    RenderTarget[] passBuffers = new RenderTarget[3];

    public ColorAdjustFilter(){

        index = 0;

        quad = new FloatPair(2.0f, 2.0f);

        // Framebuffer
        passBuffers[0] = new RenderTarget();
        passBuffers[1] = new RenderTarget();
        passBuffers[2] = new RenderTarget();

        // Basic color grading
        colorProgram = new ShaderProgram();
        colorProgram.setVertexSource("" +
                "attribute vec3 hlv_position;\n" +
                "attribute vec2 hlv_texcoord;\n" +
                " \n" +
                "varying vec2 outTexCoord; \n" +
                " \n" +
                "void main(void) { \n" +
                "\tgl_Position = vec4(hlv_position.xyz, 1.0); \n" +
                "\toutTexCoord = hlv_texcoord; \n" +
                "} \n" +
                "\n");
        // Order matters: temperature, then shadow/highlight, then saturation, brightness, contrast
        // and tint; brightness and contrast act in 0..255 units divided back to 0..1. The
        // shadow/highlight step divides by luminanceNew, so a pure black pixel skips it.
        colorProgram.setFragmentSource("" +
                "precision mediump float;\n" +
                "uniform sampler2D hl_images[1]; \n" +
                "uniform float intensity; \n" +
                "uniform float alpha_c; \n" +
                "uniform float gamma_c; \n" +
                "uniform float brightness; \n" +
                " \n" +
                "varying vec2 outTexCoord; \n" +
                "uniform float temperature; \n" +
                "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
                "const mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311); \n" +
                "const mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702); \n" +
                "const vec3 luminanceWeightingNew = vec3(0.3, 0.3, 0.3); \n" +
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "uniform float tint; \n" +
                "uniform float shadows; \n" +
                "uniform float highlights; \n" +
                " \n" +
                "void main(void) \n" +
                "{ \n" +
                "    vec4 ColorOrigin = texture2D( hl_images[0], outTexCoord ); \n" +
                "    vec3 rgb = ColorOrigin.rgb; \n" +
                "    vec3 processed = vec3( \n" +
                "       (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),\n" +
                "       (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n" +
                "       (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b)))\n" +
                "    ); \n" +
                "    ColorOrigin = vec4(mix(rgb, processed, temperature), ColorOrigin.a); \n" +
                "    float luminanceNew = dot(ColorOrigin.xyz, luminanceWeightingNew);\n" +
                "    float shadow = clamp((pow(luminanceNew, 1.0/(shadows+1.0)) + (-0.76)*pow(luminanceNew, 2.0/(shadows+1.0))) - luminanceNew, 0.0, 1.0);\n" +
                "    float highlight = clamp((1.0 - (pow(1.0-luminanceNew, 1.0/(2.0-highlights)) + (-0.8)*pow(1.0-luminanceNew, 2.0/(2.0-highlights)))) - luminanceNew, -1.0, 0.0);\n" +
                "    if(luminanceNew > 0.0) ColorOrigin.xyz = ((luminanceNew + shadow + highlight) - 0.0) * ((ColorOrigin.xyz - vec3(0.0, 0.0, 0.0))/(luminanceNew - 0.0)); \n" +
                " \n" +
                "    if(intensity > 0.0) { \n" +
                "        float minColor = min(min(ColorOrigin.r, ColorOrigin.g), ColorOrigin.b); \n" +
                "        float maxColor = max(max(ColorOrigin.r, ColorOrigin.g), ColorOrigin.b); \n" +
                "        float ColorSaturation = maxColor - minColor; \n" +
                "        float luma = ColorOrigin.r * 0.072186 + ColorOrigin.g * 0.715158 + ColorOrigin.b * 0.212656; \n" +
                "        float signIntensity = -sign(intensity); \n" +
                "        float coefficient = 1.0 + intensity * (1.0 - signIntensity * ColorSaturation); \n" +
                "        gl_FragColor = vec4(clamp(luma + (ColorOrigin.rgb - luma) * coefficient, 0.0, 1.0), ColorOrigin.a); \n" +
                "    } else { \n" +
                "        float luminance = dot(ColorOrigin.rgb, luminanceWeighting); \n" +
                "        gl_FragColor = vec4(clamp(mix(vec3(luminance), ColorOrigin.rgb, intensity / 2.0 + 1.0 ), vec3(0.0), vec3(1.0)), ColorOrigin.a); \n" +
                "    } \n" +
                "    if( brightness > 0.0) { \n" +
                "        gl_FragColor = vec4((gl_FragColor.rgb * (1.0 + brightness / 255.0) * 255.0) / 255.0, 1.0); \n" +
                "    } else { \n" +
                "        gl_FragColor = vec4(gl_FragColor.rgb + brightness / 255.0, 1.0); \n" +
                "    } \n" +
                "    gl_FragColor = vec4((gl_FragColor.rgb * 255.0 * alpha_c + gamma_c) / 255.0, 1.0); \n" +
                "    vec3 yiq = RGBtoYIQ * gl_FragColor.rgb;\n" +
                "    yiq.b = clamp(yiq.b + tint*0.5226*0.1, -0.5226, 0.5226);\n" +
                "    gl_FragColor.rgb = YIQtoRGB * yiq;\n" +
                " \n" +
                "} \n" +
                "\n");

        // Directional blur (vertical)
        blurVerticalProgram = new ShaderProgram();
        blurVerticalProgram.setVertexSource("" +
                "attribute vec3 hlv_position;\n" +
                "attribute vec2 hlv_texcoord;\n" +
                " \n" +
                "varying vec2 outTexCoord; \n" +
                " \n" +
                "void main(void) { \n" +
                "\tgl_Position = vec4(hlv_position.xyz, 1.0); \n" +
                "\toutTexCoord = hlv_texcoord; \n" +
                "} \n" +
                "\n");
        // Three taps along y at offsets 0 and ±1.3846153846 steps of deltaTexCoordY. The weights
        // 0.2641509434 + 2 × 0.3679245283 sum to 1, so the blur keeps overall brightness.
        blurVerticalProgram.setFragmentSource("" +
                "precision mediump float;\n" +
                "uniform sampler2D hl_images[1]; \n" +
                "uniform float deltaTexCoordY; \n" +
                " \n" +
                "varying vec2 outTexCoord; \n" +
                " \n" +
                "void main(void) \n" +
                "{ \n" +
                "    float offset[2]; \n" +
                "    offset[0] = 0.0; \n" +
                "    offset[1] = 1.3846153846; \n" +
                "    float weight[2]; \n" +
                "    weight[0] = 0.2641509434; \n" +
                "    weight[1] = 0.3679245283; \n" +
                "\t gl_FragColor = texture2D( hl_images[0], outTexCoord) * weight[0]; \n" +
                "\t gl_FragColor += texture2D( hl_images[0], ( outTexCoord + vec2(0.0, deltaTexCoordY * offset[1]) ) ) * weight[1]; \n" +
                "\t gl_FragColor += texture2D( hl_images[0], ( outTexCoord - vec2(0.0, deltaTexCoordY * offset[1]) ) ) * weight[1]; \n" +
                "} \n" +
                "\n");

        // Directional blur (horizontal) and vignette
        blurHorizontalProgram = new ShaderProgram();
        blurHorizontalProgram.setVertexSource("" +
                "attribute vec3 hlv_position;\n" +
                "attribute vec2 hlv_texcoord;\n" +
                " \n" +
                "varying vec2 outTexCoord; \n" +
                " \n" +
                "void main(void) { \n" +
                "\tgl_Position = vec4(hlv_position.xyz, 1.0); \n" +
                "\toutTexCoord = hlv_texcoord; \n" +
                "} \n" +
                "\n");
        // hl_images[0] is the graded image and hl_images[1] its vertical blur, so these three
        // horizontal taps complete a two-dimensional blur. The output is original × (1 +
        // blurWeight) − blur × blurWeight: at blurWeight 0 the graded image passes unchanged, and
        // larger weights push each pixel away from its blurred neighbours. The vignette then mixes
        // toward vignetteMaskColor, starting at distance vignette from the centre and reaching a
        // factor of 1/1.5 at 0.7071, the centre-to-corner distance in texture space.
        blurHorizontalProgram.setFragmentSource("" +
                "precision mediump float;\n" +
                "uniform sampler2D hl_images[2]; \n" +
                "uniform float deltaTexCoordX; \n" +
                "uniform float blurWeight; \n" +
                "uniform float vignette; \n" +
                "uniform float vignetteMaskColor; \n" +
                " \n" +
                "varying vec2 outTexCoord; \n" +
                " \n" +
                "void main(void) \n" +
                "{ \n" +
                "    float offset[2]; \n" +
                "    offset[0] = 0.0; \n" +
                "    offset[1] = 1.3846153846; \n" +
                "    float weight[2]; \n" +
                "    weight[0] = 0.2641509434; \n" +
                "    weight[1] = 0.3679245283; \n" +
                "\t vec4 ColorOrigin = texture2D( hl_images[0], outTexCoord ) * (1.0 + blurWeight); \n" +
                "\t vec4 ColorBlur = texture2D( hl_images[1], outTexCoord ) * weight[0]; \n" +
                "\t ColorBlur += texture2D( hl_images[1], ( outTexCoord + vec2(deltaTexCoordX * offset[1], 0.0) ) ) * weight[1]; \n" +
                "\t ColorBlur += texture2D( hl_images[1], ( outTexCoord - vec2(deltaTexCoordX * offset[1], 0.0) ) ) * weight[1]; \n" +
                "    ColorBlur *= blurWeight; \n" +
                "\t gl_FragColor = ColorOrigin - ColorBlur; \n" +
                "    float d = distance(outTexCoord, vec2(0.5, 0.5)); \n" +
                "    float percent = smoothstep(vignette, 0.7071, d) / 1.5; \n" +
                "    gl_FragColor.rgb = vec3(mix(gl_FragColor.r, vignetteMaskColor, percent), mix(gl_FragColor.g, vignetteMaskColor, percent), mix(gl_FragColor.b, vignetteMaskColor, percent)); \n" +
                "} \n" +
                "\n");

        // Split screen
        splitProgram = new ShaderProgram();
        splitProgram.setVertexSource("" +
                "attribute vec3 hlv_position;\n" +
                "attribute vec2 hlv_texcoord;\n" +
                " \n" +
                "varying vec2 outTexCoord; \n" +
                " \n" +
                "void main(void) { \n" +
                "\tgl_Position = vec4(hlv_position.xyz, 1.0); \n" +
                "\toutTexCoord = hlv_texcoord; \n" +
                "} \n" +
                "\n");
        // Pixels with x at or below filterProportion take hl_images[0], the processed image; the
        // rest take hl_images[1], the unprocessed input.
        splitProgram.setFragmentSource("" +
                "precision mediump float;\n" +
                "uniform sampler2D hl_images[2]; \n" +
                "uniform float filterProportion; \n" +
                " \n" +
                "varying vec2 outTexCoord; \n" +
                " \n" +
                "void main(void) \n" +
                "{ \n" +
                "   if(outTexCoord.x <= filterProportion) \n" +
                "\t    gl_FragColor = texture2D( hl_images[0], outTexCoord ); \n" +
                "   else \n" +
                "       gl_FragColor = texture2D( hl_images[1], outTexCoord ); \n" +
                "} \n" +
                "\n");
    }

    @Override
    protected void render(float time) {

        // Safety
        if(!blurVerticalProgram.isCreated() || !blurHorizontalProgram.isCreated() || !colorProgram.isCreated() || !splitProgram.isCreated()) {
            return;
        }

        // Initialize
        if(!initialized2) {

            // Targets are resized to powers of two for the screen size and recreated only here, on
            // the first frame after construction or onStop.
            for(RenderTarget target : passBuffers) {
                target.resizePowerOfTwo(RenderConfig.screenWidth, RenderConfig.screenHeight);
                target.recreate();
            }

            // Each program is made current before setFloat writes its uniform. The step is one
            // screen pixel in texture units, for example 1/1080 ≈ 0.000926 for a 1080-pixel-high
            // screen. It is written only in this block.
            blurVerticalProgram.useProgram();
            blurVerticalProgram.setFloat("deltaTexCoordY", 1.0f / (float)RenderConfig.screenHeight);

            blurHorizontalProgram.useProgram();
            blurHorizontalProgram.setFloat("deltaTexCoordX", 1.0f / (float)RenderConfig.screenWidth);

            blurHorizontalProgram.useProgram();

            colorProgram.useProgram();

            colorProgram.useProgram();

            initialized2 = true;
        }

        // Resize
        for(RenderTarget target : passBuffers) {
            // Runs every frame with the current screen size; recreate runs only in the
            // initialization block above.
            target.resizePowerOfTwo(RenderConfig.screenWidth, RenderConfig.screenHeight);
        }

        // Save the currently bound draw/read framebuffers
        IntBuffer intData1 =    IntBuffer.allocate(4);
        // glGetIntegerv writes the binding into index 0 of each buffer, which is what the restore
        // step reads back.
        IntBuffer intData2 =    IntBuffer.allocate(4);
        GLES20.glGetIntegerv(GLES30.GL_DRAW_FRAMEBUFFER_BINDING, intData1);
        GLES20.glGetIntegerv(GLES30.GL_READ_FRAMEBUFFER_BINDING, intData2);

        // First pass: color grading
        {
            if(!colorProgram.isCreated()) {
                return;
            }

            // The graded output goes to passBuffers[0], which both blur passes read. The input is
            // slots[0], the previous effect's output.
            passBuffers[0].applyViewport(false);
            colorProgram.useProgram();

            colorProgram.setFxFrame(0, slots[0]);

            // Saturation, brightness, temperature and hue are each passed to convertCoordinate
            // with source range -0.5..0.5, followed by the target range. In the shader, intensity
            // above 0 takes the saturation-weighted boost branch. At 0 or below it blends toward
            // gray with factor intensity/2 + 1: at 0 the color is unchanged, and at -2 it is fully
            // gray.
            colorProgram.setFloat("intensity",      RenderUtils.convertCoordinate(-0.5f, 0.5f, -2.0f, 2.0f, saturation));

            // cc uses target range -32..32. alpha_c and gamma_c keep the value 127 fixed, since
            // 127·alpha_c + 127·(1 − alpha_c) = 127. At cc 0, alpha_c is 1 and gamma_c is 0, so
            // nothing changes. At cc 32, alpha_c = 159·131/(99·127) ≈ 1.657 and gamma_c ≈ −83.4,
            // so a channel at 255 becomes about 339 and one at 0 about −83 before the shader
            // divides by 255.
            float cc = RenderUtils.convertCoordinate(-0.5f, 0.5f, -32f, 32f, contrast);
            float alpha_c = (cc+127.0f)*131.0f/((131.0f-cc)*127.0f);
            colorProgram.setFloat("alpha_c",        alpha_c);
            colorProgram.setFloat("gamma_c",        (1.0f-alpha_c)*127.0f);
            // In the shader a positive value scales the color by 1 + b/255, so 100 gives about
            // ×1.39. A negative value subtracts b/255, so −100 lowers each channel by about 0.39.
            // Both branches force alpha to 1.
            colorProgram.setFloat("brightness",     RenderUtils.convertCoordinate(-0.5f, 0.5f, -100.0f, 100.0f, brightness));
            // Used as the mix factor between the source and its warm-filtered version; negative
            // values move the color away from the warm version.
            colorProgram.setFloat("temperature",    RenderUtils.convertCoordinate(-0.5f, 0.5f, -0.5f, 0.5f, temperature));
            // The shader adds tint × 0.05226 to the YIQ Q component and clamps it to ±0.5226, so a
            // tint of 2 shifts Q by about 0.105.
            colorProgram.setFloat("tint",           RenderUtils.convertCoordinate(-0.5f, 0.5f, -2.0f, 2.0f, hue));
            // highlights = 1 − highlight turns the shader's 2 − highlights into 1 + highlight.
            // With shadow and highlight both 0, both exponents are 1. The shadow term reduces to
            // −0.76·L², clamped up to 0, and the highlight term to 0.8·(1 − L)², clamped down to
            // 0, so the pixel is unchanged.
            colorProgram.setFloat("highlights",     1.0f-highlight);
            colorProgram.setFloat("shadows",        shadow);

            quad.draw();
            colorProgram.deactivate();
            passBuffers[0].resetViewport();
        }

        // Second pass: vertical blur
        {
            if(!blurVerticalProgram.isCreated()) {
                return;
            }

            // Reads passBuffers[0] and writes passBuffers[1]. The horizontal pass samples both, so
            // these two targets have to stay distinct.
            passBuffers[1].applyViewport(false);
            blurVerticalProgram.useProgram();

            blurVerticalProgram.setFxFrame(0, passBuffers[0].getTextureHolder());
            quad.draw();

            blurVerticalProgram.deactivate();
            passBuffers[1].resetViewport();
        }

        // Third pass: horizontal blur and vignette
        {
            if(!blurHorizontalProgram.isCreated()) {
                return;
            }

            passBuffers[2].applyViewport(false);
            blurHorizontalProgram.useProgram();

            blurHorizontalProgram.setFxFrame(0, passBuffers[0].getTextureHolder());
            blurHorizontalProgram.setFxFrame(1, passBuffers[1].getTextureHolder());

            // Source range 0..1 maps to the unsharp-mask weight's target range 0..4; a sharpness
            // of 0 gives no sharpening.
            float bw = RenderUtils.convertCoordinate(0f, 1.0f, 0.0f, 4.0f, sharpness);
            blurHorizontalProgram.setFloat("blurWeight", bw);

            // Negative and positive settings use mirrored source ranges, 0..−0.5 and 0..0.5, both
            // with target range 0.7071..0. abs keeps the start radius passed to smoothstep
            // non-negative.
            if (vignette<=0.0f) {
                blurHorizontalProgram.setFloat("vignette", Math.abs(RenderUtils.convertCoordinate(0f, -0.5f, 0.7071f, 0f, vignette)));
            } else {
                blurHorizontalProgram.setFloat("vignette", Math.abs(RenderUtils.convertCoordinate(0f, 0.5f, 0.7071f, 0f, vignette)));
            }

            blurHorizontalProgram.setFloat("vignetteMaskColor", vignette<=0.0f ? 0.0f : 1.0f);     // white vignette for positive values, black otherwise

            quad.draw();
            blurHorizontalProgram.deactivate();
            passBuffers[2].resetViewport();

            // Restore the saved framebuffer bindings
            GLES20.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, intData1.get(0));
            GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, intData2.get(0));
        }

        //  Fourth pass: split
        {
            if(!splitProgram.isCreated()) {
                return;
            }

            splitProgram.useProgram();
            // Slot 0 is the finished image and slot 1 the unprocessed input, matching the split
            // shader's two samplers.
            splitProgram.setFxFrame(0, passBuffers[2].getTextureHolder());
            splitProgram.setFxFrame(1, slots[0]);
            splitProgram.setFloat("filterProportion", splitProportion);
            quad.draw();

            splitProgram.deactivate();
        }
    }

    // Override Effect inherited function
    @Override
    public void onStop() {
        // Clearing initialized2 makes the next render recreate the targets and rewrite the blur
        // step uniforms.
        super.onStop();
        initialized2 = false;
    }

    /**
     * Ignored; every setting comes through setStringParam.
     */
    @Override
    public void setFloatParam(String paramName, float paramValue) {

    }

    /**
     * Unknown names are ignored. Stored values go into static fields, so they affect every
     * instance from its next render on.
     */
    @Override
    public void setStringParam(String paramName, String paramValue) {
        // Names are compared by content, so an equal string built at runtime matches too.
        // A non-numeric value makes Float.parseFloat throw NumberFormatException.
        if("contrastAdjustVal".equals(paramName)) {
            if(contrast != Float.parseFloat(paramValue))
            contrast = Float.parseFloat(paramValue);
        } else if("luminanceAdjustVal".equals(paramName)) {
            if(brightness != Float.parseFloat(paramValue))
            brightness = Float.parseFloat(paramValue);
        } else if("saturationAdjustVal".equals(paramName)) {
            if(saturation != Float.parseFloat(paramValue))
            saturation = Float.parseFloat(paramValue);
        } else if("sharpnessAdjustVal".equals(paramName)) {
            if(sharpness != Float.parseFloat(paramValue))
            sharpness = Float.parseFloat(paramValue);
        } else if("hueAdjustVal".equals(paramName)) {
            if(hue != Float.parseFloat(paramValue))
            hue = Float.parseFloat(paramValue);
        } else if("temperatureAdjustVal".equals(paramName)) {
            if(temperature != Float.parseFloat(paramValue))
            temperature = Float.parseFloat(paramValue);
        } else if("highLightAdjustVal".equals(paramName)) {
            if(highlight != Float.parseFloat(paramValue))
            highlight = Float.parseFloat(paramValue);
        } else if("shadowAdjustVal".equals(paramName)) {
            if(shadow != Float.parseFloat(paramValue))
            shadow = Float.parseFloat(paramValue);
        } else if("vignetteAdjustVal".equals(paramName)) {
            if(vignette != Float.parseFloat(paramValue))
            vignette = Float.parseFloat(paramValue);
        }
    }
}
