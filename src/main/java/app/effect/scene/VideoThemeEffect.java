/*
 * Renders one frame of a loaded theme's animated items, after mapping the section's playback time
 * onto the theme's own timeline. render remaps the time and calls renderFrame. renderFrame sets up
 * textures and per-layer renderers in initRenderState, then picks the EffectClip whose speed value
 * is closest to width/height. prepareObjects then samples each item's tracks and computes a depth,
 * and drawRenderObject draws the items from greatest depth to least. Every step reads themeData,
 * which must be set by loadFromPath or loadFromPathScaled first; after release, renderFrame does
 * nothing.
 */
package app.effect.scene;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import enjoy.log.Logger;
import render.FloatPair;
import render.MathConstants;

public class VideoThemeEffect extends ThemeBaseSection implements Cloneable {
    static String LOG_TAG = "VideoTheme1";
    static String SECTION_LOG_TAG = "VideoThemeEffectSection";

    /**
     * themeData stays null until a load method runs, so renderFrame and onTick return early before
     * then. The textures and PoolSet are created lazily by initRenderState.
     */
    public VideoThemeEffect()
    {
        themeData = null;
        materials = null;
        screenScale = new FloatPair(1.0f, 1.0f);
        rootTexture = null;
        layerTexture = null;
        maskTexture = null;
        overlayTexture = null;
        blendTexture = null;
        released = false;
    }

    /**
     * Picks the screen whose speed field is nearest to the aspect ratio; for 1920x1080, a is about
     * 1.778, so screens with speed 1.0 and 1.8 give diffs 0.778 and 0.022 and the second wins. The
     * comparison is strict, so on a tie the earlier screen is kept. Returns null when the theme
     * has no screens.
     */
    EffectClip matchScreen(int width, int height) {
        if (themeData.screens == null) return null;
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "", "MatchScreen w="+width + "h="+height);
        float a = (float)width/height;

        // Any real difference is below this starting bound, so the first screen examined always
        // becomes the provisional match.
        float minDiff = 1000.0f;
        EffectClip match = null;
        int size = themeData.screens.length;
        for (int i = 0 ; i < size ; ++i)
        {
            float diff = Math.abs(a - themeData.screens[i].speed);
            if (diff < minDiff)
            {
                minDiff = diff;
                match = themeData.screens[i];
            }
        }
        // The two matrices are rebuilt on every call, so a position or rotation set through
        // setStringParam shows up on the next frame. The end matrix applies translate, then rotate
        // about offset3, then scale.
        if (sectionType == 1 || sectionType == 3)
        {
            match.startMatrix = Matrix4.orthographic(0.0f, (float)width, 0.0f , (float)-height );
            Matrix4 m = new Matrix4();
            m.translate2(position);
            m.rotate(offset3 , rotation);
            m.scale2(scale);
            match.endMatrix = m;
        }
        return match;
    }

    public void renderFrame(float time) {
        if (released) {
            return;
        }
        if(themeData == null){
            return;
        }
        // This runs before the size check, so renderers and texture handles are refreshed even
        // when width or height is zero.
        initRenderState();
        themeData.linkResources();
        if (width==0 || height==0) return;
        EffectClip m = matchScreen(width, height);
        if (m == null) return;


        // prepareObjects clears visible on every item; the draw loop below treats visible as
        // "already drawn", so this reset must happen first.
        prepareObjects(m, time);

        int size = m.items.length;
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), SECTION_LOG_TAG, "screen.render_objects.length=" + m.items.length);

        // Draw the not yet drawn item with the greatest depth first, one per pass.
        for (int i = 0; i < size; ++i) {
            // Each pass scans all items for the greatest depth, so depths 0.5, -1 and 2 are drawn
            // in the order 2, 0.5, -1. On equal depths the lower index wins because the comparison
            // is strict.
            float z = -9999.0f;
            int index = -1;
            for (int j = 0; j < size; ++j) {
                if (!m.items[j].visible) {
                    if (m.items[j].depth > z) {
                        index = j;
                        z = m.items[j].depth;
                    }
                }
            }
            if (index >= 0) {
                RenderItem item = m.items[index];
                drawRenderObject(time, this.themeData, m, item);
                // Setting visible removes the item from later passes, so each item is drawn at
                // most once per frame.
                item.visible = true;
            }
        }
        // Resets the blend function after all items, since layer renderers may have changed it
        // while drawing.
        GLES20.glBlendFunc(770, 771);
    }

    /**
     * Combines the clip's start and end matrices into one transform. For each item, it binds the
     * mesh (by zOrder) and the material (by textureIndex) if they are missing, and writes the
     * sampled curve values into its transform fields. It then stores the item's depth for
     * renderFrame's back-to-front ordering.
     */
    void prepareObjects(EffectClip eClip, float time)
    {
        // w is 1, so the translation part of the combined matrix moves this origin point.
        Vector4 position = new Vector4(0.0f, 0.0f, 0.0f, 1.0f);
        Matrix4 transform;
        Matrix4 a = new Matrix4();
        Matrix4 b = new Matrix4();
        a = eClip.startMatrix;
        b = eClip.endMatrix;
        transform = Matrix4.multiply(a, b);

        int size = eClip.items.length;
        for (int i = 0 ; i < size ; ++i)
        {
            RenderItem item = eClip.items[i];
            if (item.buffers == null)
            {
                item.buffers = themeData.meshes[item.zOrder];
            }
            if (item.layer == null)
            {
                item.layer = themeData.materials[item.textureIndex];
            }
            // Marks the item as not yet drawn for this frame's ordering loop.
            item.visible = false;
            PropertyTrack[] property_curves = item.curves;
            if(property_curves != null){
                int curves_size = property_curves.length;
                for (int j = 0 ; j < curves_size ; ++j)
                {
                    PropertyTrack property = item.curves[j];
                    // Tracks are sampled in frames using themeData.frameRate, which onTick
                    // rescales when the section length changes.
                    float x = property.sample(time, themeData.frameRate);
                    switch (property.property)
                    {
                        case PositionX:
                            item.translation.x = x;
                            break;
                        case PositionY:
                            item.translation.y = x;
                            break;
                        case PositionZ:
                            item.translation.z = x;
                            break;
                        case RotationX:
                            item.rotation.x = x;
                            break;
                        case RotationY:
                            item.rotation.y = x;
                            break;
                        case RotationZ:
                            item.rotation.z = x;
                            break;
                        case RotationW:
                            item.rotation.w = x;
                            break;
                        case ScaleX:
                            item.scaling.x = x;
                            break;
                        case ScaleY:
                            item.scaling.y = x;
                            break;
                        case ScaleZ:
                            item.scaling.z = x;
                            break;
                        case SpritePosition:
                            item.alpha = x;
                            break;
                        case UV0X:
                            item.startState.x = x;
                            break;
                        case UV0Y:
                            item.startState.y = x;
                            break;
                        case UV0Z:
                            item.startState.z = x;
                            break;
                        case UV0W:
                            item.startState.w = x;
                            break;
                        default:
                            break;
                    }
                }
            }

            // Called after the curve loop, so this frame's translation, rotation and scaling are
            // set before item.matrix is read below.
            item.resetTransform();
            Matrix4 m =Matrix4.multiply(transform, item.matrix);
            Vector4 v = Matrix4.transformVector(m, position);
            // Only z is kept; it is the depth of the item's origin after both clip transforms.
            item.depth = v.z;
        }
    }

    /**
     * Treats the layer texture as a sprite grid of scaleX columns by scaleY rows, with alpha as
     * the frame index. For scaleX 4, scaleY 2 and alpha 5: col is 1, row is 1, position is (0.25,
     * 0.0) and scale is (0.25, 0.5). Rows count down from the top of texture space. A scaleX below
     * 1 truncates to 0, and the integer modulo then throws ArithmeticException.
     */
    void updateSpriteUv(RenderItem item)
    {
        Layer m = item.layer;
        float sx = 1.0f / item.scaleX;
        float sy = 1.0f / item.scaleY;
        // alpha is truncated to an int before the modulo and the division, so 5.9 selects the same
        // cell as 5.
        int col = (int)item.alpha % (int)item.scaleX;
        int row = (int)item.alpha / (int)item.scaleX;
        m.position.x = sx * (float)col;
        m.position.y = 1.0f - sy * (float)(row+1);
        m.scale.x = sx;
        m.scale.y = sy;
    }
    /**
     * Five textures are passed to each layer's selectTexture. The root is a blank frame uploaded
     * once; the other four only wrap GL handles taken from slots.
     */
    EffectTexture rootTexture;
    EffectTexture layerTexture;
    EffectTexture maskTexture;
    EffectTexture overlayTexture;
    EffectTexture blendTexture;

    /**
     * Creation is guarded by null checks, so the textures and PoolSet are built on the first frame
     * only. The renderer and texture assignments are redone on every frame.
     */
    void initRenderState() {
        if (materials == null) {
            materials = new PoolSet();
        }
        if (rootTexture == null) {
            rootTexture = createBlankFrame(-1);
            rootTexture.uploadToGl();
        }
        if (layerTexture == null) {
            layerTexture = new EffectTexture();
        }
        if (maskTexture == null) {
            maskTexture = new EffectTexture();
        }
        if (overlayTexture == null) {
            overlayTexture = new EffectTexture();
        }
        if (blendTexture == null) {
            blendTexture = new EffectTexture();
        }
        if (themeData.materials != null) {
            for (int i = 0; i < themeData.materials.length; i++) {
                Layer layer = themeData.materials[i];

                // Each blend mode selects one pool from the shared PoolSet. A mode not listed
                // leaves the layer's current renderer as it is.
                switch (layer.blendMode) {
                    case Color:
                        layer.renderer = materials.shaderPool;
                        break;
                    case Texture:
                        layer.renderer = materials.spritePool;
                        break;
                    case BlendAdditive:
                        layer.renderer = materials.lightPool;
                        break;
                    case BlendMultiply:
                        layer.renderer = materials.cameraPool;
                        break;
                    case Matte:
                        layer.renderer = materials.bufferPool;
                        break;
                }
                // A null slot leaves the handle from an earlier frame in place, because the
                // wrappers are kept between frames.
                if (slots[0] != null){
                    layerTexture.glHandle = slots[0].getTextureId();
                }
                if(slots[1] != null){
                    maskTexture.glHandle = slots[1].getTextureId();
                }
                if(slots[2] != null){
                    overlayTexture.glHandle = slots[2].getTextureId();
                }
                if(slots[3] != null){
                    blendTexture.glHandle = slots[3].getTextureId();
                }
                layer.selectTexture(themeData.textures, rootTexture, layerTexture, maskTexture, overlayTexture, blendTexture);
            }
        }
    }

    /**
     * Draws one item. It re-samples the item's curves at the same time as prepareObjects to get
     * sprite frame, colour and UV values, pushes them into the item's layer, and passes the clip
     * matrices and the item matrix to the layer's renderer before drawing the item's mesh.
     */
    void drawRenderObject(float time, Theme theme, EffectClip clip, RenderItem item)
    {
        if (item.buffers == null)
        {
            item.buffers = theme.meshes[item.zOrder];
        }
        if (item.layer == null)
        {
            item.layer = theme.materials[item.textureIndex];
        }

        Matrix4 matrix = item.matrix;
        Vector4 colorTint = new Vector4();
        colorTint.x = 1.0f;
        colorTint.y = 1.0f;
        colorTint.z = 1.0f;
        colorTint.w = 1.0f;
        // Defaults are offset 0,0 and size 1,1, so a UV track that sets only some components keeps
        // these values for the rest.
        Vector4 uv0 = new Vector4(0.0f, 0.0f, 1.0f, 1.0f);
        Vector4 uv1 = new Vector4(0.0f, 0.0f, 1.0f, 1.0f);
        boolean tintRequested = false;
        boolean uv0Requested = false;
        boolean uv1Requested = false;
        PropertyTrack[] property_curves = item.curves;
        if(property_curves !=null) {
            int curves_size = property_curves.length;
            for (int j = 0; j < curves_size; ++j) {
                PropertyTrack pt = item.curves[j];
                float x = pt.sample(time, themeData.frameRate);
                switch (pt.property) {
                    case SpritePosition:
                        item.alpha = x;
                        // updateSpriteUv writes layer.position and scale inside the loop; the UV0
                        // block runs after the loop, so UV0 tracks override the sprite cell.
                        updateSpriteUv(item);
                        break;
                    case ColorR:
                        colorTint.x = x;
                        tintRequested = true;
                        break;
                    case ColorG:
                        colorTint.y = x;
                        break;
                    case ColorB:
                        colorTint.z = x;
                        break;
                    case ColorA:
                        colorTint.w = x;
                        break;
                    case UV0X:
                        uv0.x = x;
                        uv0Requested = true;
                        break;
                    case UV0Y:
                        uv0.y = x;
                        uv0Requested = true;
                        break;
                    case UV0Z:
                        uv0.z = x;
                        uv0Requested = true;
                        break;
                    case UV0W:
                        uv0.w = x;
                        uv0Requested = true;
                        break;
                    case UV1X:
                        uv1.x = x;
                        uv1Requested = true;
                        break;
                    case UV1Y:
                        uv1.y = x;
                        uv1Requested = true;
                        break;
                    case UV1Z:
                        uv1.z = x;
                        uv1Requested = true;
                        break;
                    case UV1W:
                        uv1.w = x;
                        uv1Requested = true;
                        break;
                }
            }
            if (uv0Requested) {
                item.layer.position.x = uv0.x;
                item.layer.position.y = uv0.y;
                item.layer.scale.x = uv0.z;
                item.layer.scale.y = uv0.w;
            }
            if (uv1Requested) {
                item.layer.pivot.x = uv1.x;
                item.layer.pivot.y = uv1.y;
                item.layer.size.x = uv1.z;
                item.layer.size.y = uv1.w;
            }
        }

        // Runs after the UV0, UV1 and sprite writes so the layer transform includes this frame's
        // values.
        item.layer.applyTransform();
        Matrix4.orthographic(-5.f, 5.f, 5.f, -5.f);
        item.layer.renderer.setStartMatrix(clip.startMatrix);
        item.layer.renderer.setEndMatrix(clip.endMatrix);

        // The item matrix computed in prepareObjects is what reaches the renderer here.
        item.layer.renderer.setFrameIndex(matrix);

        if(tintRequested)
        {
            item.layer.renderer.setTintColor(colorTint);
        }
        item.layer.renderer.draw(item.buffers);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // themeData is replaced with its own clone, so a copy's track sampling and onTick changes
        // do not alter the source's theme.
        VideoThemeEffect copy = (VideoThemeEffect)super.clone();
        copy.themeData = (Theme)this.themeData.clone();
        return copy;
    }

    @Override
    public boolean acceptsTime(float time) {
        // Accepts every time except one within epsilon of the theme duration; with duration 5,
        // time 5 is rejected and 4.9 is accepted.
        return Math.abs(themeData.duration - time) >  MathConstants.epsilon;
    }

    Theme themeData ;
    PoolSet materials ;
    FloatPair screenScale ;
    boolean released;


    @Override
    protected void render(float time) {

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),LOG_TAG,"$$ OnRender time subtitle_mode = "+ themeData.subtitleMode +" |  t = "+time + " | duration="+progress + " | themedata.duration: " + themeData.duration + " | subtitle_is_etime: " +flipped);
        if(sectionType == 1){
            //内嵌特效时间转化
            float real_start_t = themeData.subtitleStart; //原特效内嵌字幕模板开始时间
            float real_end_t = themeData.subtitleEnd; //原特效内嵌字幕模板结束时间
            // This is the length of the tail after subtitleEnd. With duration 10, subtitleStart 2,
            // subtitleEnd 5 and progress 20, the tail is 5 and new_end_time is 15.
            float real_duration = themeData.duration - real_end_t;   // 原特效内嵌字幕模板真实的时间。
            float new_end_time = progress - real_duration;//新的特效内嵌字幕模板结束时间
            if( (time > real_start_t && time < new_end_time)) {
                switch (themeData.subtitleMode) {
                    case 0: // 首尾延长
                        time = Math.min(time, real_end_t);
                        break;
                    case 1: //循环
                        // Loop mode wraps time into the span from subtitleStart to subtitleEnd.
                        // Example: start 2, end 5, time 9 gives (9 - 2) % 3 + 2 = 3. The modulo is
                        // taken on time minus start, so the loop begins at start.
                        time = (time - real_start_t) % (real_end_t - real_start_t) + real_start_t;
                        break;
                    case 2://变速
                        if(!flipped) {
                            // In the example, the span 2 to 15 is stretched over the span 2 to 5:
                            // time 15 gives (13 / 13) * 3 + 2 = 5. When flipped is set, time
                            // passes through unchanged.
                            time = (time - real_start_t) / (progress - (real_duration + real_start_t)) * (real_end_t - real_start_t) + real_start_t;
                        }
                        break;
                }
            }else if(time >= new_end_time && progress >=  themeData.duration){
                // In the example, time 20 maps to 5 + 5 = 10, the theme duration, so the tail
                // plays at its normal speed.
                time = real_end_t + (time - new_end_time);//因为内嵌字幕结束之后，该值是自然递减 因此化为 real_end_t + (time - new_end_time)
            }
        }else{
            // Mode 1 wraps time into the theme duration. Mode 2 stretches it: with duration 4 and
            // progress 8, time 6 becomes 3. Any other mode leaves time unchanged.
            switch (this.themeData.playMode) {
                case 1://视频帧率循环
                    time = time % this.themeData.duration;
                    break;
                case 2://视频帧率变速
                    time = time * this.themeData.duration / this.progress;
                    break;
            }
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), SECTION_LOG_TAG, "themedata.duration=" + themeData.duration);
        }
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), SECTION_LOG_TAG, "Video Theme OnRender time tt = " + time);
        renderFrame(time);
    }

    @Override
    public void setFloatParam(String key, float value) {

    }

    /**
     * Only these three keys, spelled exactly as shown, are applied. Float.parseFloat throws on a
     * null or non-numeric value. The values reach the screen through matchScreen for section types
     * 1 and 3.
     */
    @Override
    public void setStringParam(String key, String value) {
        if(TextUtils.isEmpty(key)){
            return;
        }
        switch (key){
            case "postiont_x":
                this.position.x  = Float.parseFloat(value);
                break;
            case "postiont_y":
                this.position.y  = Float.parseFloat(value);
                break;
            case "rotation":
                this.rotation   = Float.parseFloat(value);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isActiveAt(float time) {
        // Stores the argument as targetAspect and reloads the theme from effectPath on every call.
        // It always returns true.
        this.themeData.targetAspect = time;
        this.themeData.loadFromFile(this.effectPath,this.sectionType);
        return true;
    }

    @Override
    public void release() {
        // Only the theme's textures are released here; themeData itself stays set, and the
        // released flag makes later renderFrame calls return at once.
        for(EffectTexture texture : themeData.textures){
            texture.release();
        }
        released = true;
    }

    @Override
    public float getDefaultScale() {
        return this.themeData.targetAspect;
    }

    @Override
    public void onTick(float totalTime) {
        if(this.themeData == null){
            return;
        }
        float originTime =  this.themeData.duration;
        // Keeps the frame count the same over the new length. Duration 4 at 30 fps stretched to 8
        // gives 15 fps, so the track samples spread over twice the time.
        float framerate_change = this.themeData.frameRate * (originTime / totalTime);
        this.themeData.duration = totalTime;
        this.themeData.frameRate = framerate_change;
    }

    @Override
    public boolean loadFromPath(String fileName){

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), SECTION_LOG_TAG, "load file name main? = " + fileName);
        // A fresh Theme replaces the old one, so any earlier onTick or isActiveAt changes are
        // lost. effectPath is not updated here.
        Theme theme = new Theme();
        theme.loadFromFile(fileName,this.sectionType);
        this.themeData = theme;
        return true;
    }

    @Override
    public boolean loadFromPathScaled(String fileName, float scaleAspect){

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), SECTION_LOG_TAG, "load file name = " + fileName);
        Theme theme = new Theme();
        // targetAspect is set before loadFromFile is called. effectPath is recorded so isActiveAt
        // can reload the same file later.
        theme.targetAspect = scaleAspect;
        theme.loadFromFile(fileName,this.sectionType);
        this.themeData = theme;
        this.effectPath = fileName;
        return true;
    }
}
