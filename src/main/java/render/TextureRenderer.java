/*
 * Draws a texture into an offscreen buffer, scaling, rotating and flipping it according to a
 * layout object. Content arrives in three ways: as a bitmap uploaded into frameBuffer, as a raw
 * texture id, or as another renderer's texture sampled through the external-image program. The
 * drawn flag lets loadBitmap and loadFrame defer drawing until flushPending. Each draw runs up to
 * two passes into the offscreen buffer: a first pass with the layout's UV scale or the overlay, an
 * optional resolve, then a main pass with the inverse scale. Both shader programs are static,
 * shared by all instances, built by the first constructor and dropped by releasePrograms.
 */
package render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.render.TextureRender;
import app.render.BitmapHelper;
import app.render.FitLayout;
import graphics.FrameTexture;
import app.render.ViewportLayout;
import filters.TextureLayer;
import util.DebugLog;

public class TextureRenderer
  implements Task
{
  /**
   * Holds uploaded bitmaps and attached textures; getTextureId falls back to it while no offscreen
   * buffer exists.
   */
  FrameTexture frameBuffer = new FrameTexture();
  /**
   * Size of the last uploaded or supplied content. A zero width or height makes drawFrame and
   * flushPending skip drawing.
   */
  int width = 0;
  int height = 0;
  boolean premultiplied = false;

  int wrapMode = 0;
  boolean flipped = false;
  int filterMode = 0;
  boolean mirrored = false;
  /**
   * Set once a frame is drawn and cleared by a successful load or setForceUpdate(true).
   * flushPending draws only while it is false.
   */
  boolean drawn = false;

  /**
   * quad serves flushPending, drawSimple and drawFrom, while frameLayout serves drawFrame and
   * drawRange.
   */
  FitLayout quad = new FitLayout();
  ViewportLayout frameLayout = new ViewportLayout();

  ShapeDrawer drawer = new ShapeDrawer(2.0F, 2.0F);
  OffscreenBuffer offscreen = null;
  /**
   * Set through setMultisample and clamped to 1..7 in prepareBuffer.
   */
  private int multisampleLevel = 1;

  private TextureLayer overlay = new TextureLayer();
  boolean previewMode = false;

  /**
   * Static, so every instance draws with the same programs. Each constructor creates them only
   * while null.
   */
  static ShaderProgram shaderProgram;
  static ShaderProgram oesProgram;

  /**
   * With clean_mode 0, positions are scaled by xy_scale_pre, transformed by matrix, scaled by
   * xy_scale and shifted by xy_offset. Any other mode applies matrix only, negates y and keeps the
   * input z.
   */
  static String vertexShaderSource =
    "precision mediump float;\n" +
    "uniform mat4 uv_matrix;" +
    "uniform mat4 matrix;" +
    "uniform vec2 xy_scale;\n" +
    "uniform vec2 xy_scale_pre;\n" +
    "uniform vec2 xy_offset;\n" +
    "uniform int clean_mode;\n" +
    "void main(){\n" +
    "  vec4 uv=uv_matrix*vec4(hlv_texcoord.xy,0,1);\n" +
    "  hlf_texcoord=uv.xy;\n" +
    "\n" +
    "  vec4 pos=vec4(hlv_position.xyz,1);\n" +
    "  if(clean_mode==0){\n" +
    "     pos.x*=xy_scale_pre.x;\n" +
    "     pos.y*=xy_scale_pre.y;\n" +
    "     pos = matrix*pos;" +
    "     pos.x*=xy_scale.x;\n" +
    "     pos.y*=xy_scale.y;\n" +
    "     pos.xy += xy_offset;\n" +
    "     gl_Position=vec4(pos.xyz,1);\n" +
    "  } else{\n" +
    "     pos = matrix*pos;" +
    "     gl_Position=vec4(pos.x,-pos.y,hlv_position.z,1);\n" +
    "  }\n" +
    "}\n";
  /**
   * Samples an external OES image through sTexture1. Only oesProgram gets this fragment source;
   * shaderProgram is built with an empty one.
   */
  static String fragmentShaderSource =
    "#version 100\n" +
      "#extension GL_OES_EGL_image_external : require\n" +
      "precision mediump float;\n" +
      "varying vec2 hlf_texcoord;\n" +
      "uniform samplerExternalOES sTexture1;\n" +
      "\n" +
      "void main() {\n" +
      "  vec4 texColor=texture2D(sTexture1, hlf_texcoord.xy);\n" +
      "  gl_FragColor=texColor;\n" +
      "}\n";

  public TextureRenderer(){
    // Only this constructor enqueues the instance. The int constructors build the same programs
    // without enqueueing.
    TaskQueue.enqueue(this);

    // Programs are created only while null, so a call to releasePrograms makes the next
    // constructor rebuild them.
    if(shaderProgram == null){
      shaderProgram = new ShaderProgram(vertexShaderSource, "");
    }
    if(oesProgram == null){
      oesProgram = new ShaderProgram(vertexShaderSource, "");
      oesProgram.setFragmentSource(fragmentShaderSource);
    }
  }

  public TextureRenderer(int i){
    this(i, false);
  }

  /**
   * Attaches frameBuffer to the existing texture i and passes the shared flag through.
   */
  public TextureRenderer(int i, boolean shared){
    if(shaderProgram == null){
      shaderProgram = new ShaderProgram(vertexShaderSource, "");
    }
    if(oesProgram == null){
      oesProgram = new ShaderProgram(vertexShaderSource, "");
      oesProgram.setFragmentSource(fragmentShaderSource);
    }
    frameBuffer.attachWithContext(i, shared);
  }

  /**
   * The Task methods do nothing and report completion at once, so an enqueued instance leaves no
   * pending work.
   */
  @Override
  public void run() {}

  @Override
  public boolean isDone() { return true; }

  /**
   * flipSecond and flipSecondY drive the first pass, and flipFirst and flipFirstY drive the main
   * pass. covered switches the main pass to clean_mode 2. premult clears before the first pass and
   * blends with source factor GL_ONE when indirectAlpha is set, or GL_SRC_ALPHA otherwise. Without
   * premult, blending is disabled.
   */
  private void drawPass(int texture, TextureRender layout,
    boolean flipSecond, boolean flipSecondY,
    boolean flipFirst, boolean flipFirstY,
    boolean covered, boolean premult, boolean indirectAlpha)
  {
    int vw = GlUtil.viewWidth;
    int vh = GlUtil.viewHeight;
    // The offscreen buffer is resized on every draw. The covered argument is true only when the
    // layout flag is set outside preview mode.
    prepareBuffer(vw, vh, layout.getHeight() && !previewMode);

    if(!premult)
      GLES20.glDisable(GLES20.GL_BLEND);
    offscreen.bind();

    // The layout flag outside preview draws either the first pass or the overlay. The flag in
    // preview clears and preloads the overlay. Otherwise the buffer is cleared only with premult,
    // and the overlay is preloaded.
    if(layout.getHeight() && !previewMode){
      if(!overlay.isEnabled()){

        shaderProgram.activate();
        shaderProgram.setFloat2Array("xy_scale_pre", layout.getScale());
        shaderProgram.setFloat2Array("xy_scale", layout.getUvScale());
        shaderProgram.setFloat2Array("xy_offset", layout.getUvOffset());
        shaderProgram.setMat4("uv_matrix", TextureRender.getIdentityMatrix());
        shaderProgram.setMat4("matrix", layout.getRotationMatrix());
        shaderProgram.setInt("clean_mode", 0);
        shaderProgram.setFrame(0, texture);

        drawer.prepare(wrapMode, false, flipSecondY, flipSecond, false);
        if(premult){
          GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
          GLES20.glEnable(GLES20.GL_BLEND);
          if(indirectAlpha)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
          else
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        drawer.draw();
        shaderProgram.deactivate();
        if(premult){
          // The blend function is reset to the usual alpha form before blending is turned off, so
          // later GL code sees the same state whichever factor this pass used.
          GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
          GLES20.glDisable(GLES20.GL_BLEND);
        }
      }else{
        overlay.draw(vw, vh);
      }
    }else if(layout.getHeight() && previewMode){
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      overlay.preload();
    }else{
      if(premult) GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      overlay.preload();
    }
    offscreen.unbind();

    // The resolve runs only when RenderConfig is enabled and the first-pass branch actually ran.
    if(RenderConfig.isEnabled() && layout.getHeight() && !previewMode){
      finishOffscreen();
    }

    offscreen.bind();
    shaderProgram.activate();
    shaderProgram.setFloat2Array("xy_scale_pre", layout.getScale());
    // The main pass repeats the first pass's uniforms but takes xy_scale from getInverseScale
    // instead of getUvScale.
    shaderProgram.setFloat2Array("xy_scale", layout.getInverseScale());
    shaderProgram.setFloat2Array("xy_offset", layout.getUvOffset());
    shaderProgram.setMat4("uv_matrix", TextureRender.getIdentityMatrix());
    shaderProgram.setMat4("matrix", layout.getRotationMatrix());
    shaderProgram.setInt("clean_mode", covered ? 2 : 0);
    shaderProgram.setFrame(0, texture);

    drawer.prepare(wrapMode, false, flipFirstY, flipFirst, false);
    if(premult){
      GLES20.glEnable(GLES20.GL_BLEND);
      if(indirectAlpha)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      else
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
    drawer.draw();
    if(premult){
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      GLES20.glDisable(GLES20.GL_BLEND);
    }
    shaderProgram.deactivate();
    offscreen.unbind();

    // The viewport is set back to the view size before GlUtil.restoreViewport runs.
    GLES20.glViewport(0, 0, vw, vh);
    GlUtil.restoreViewport();
  }

  /**
   * Returns false for a null bitmap or when frameBuffer fails validate. On success it records the
   * size and premultiplication, and wraps the upload in enabled blending, which is disabled again
   * afterward.
   */
  private boolean uploadBitmap(Bitmap bitmap){
    if(bitmap == null || !frameBuffer.validate()){
      return false;
    }
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    premultiplied = bitmap.isPremultiplied();
    GLES20.glEnable(GLES20.GL_BLEND);
    frameBuffer.upload(bitmap);
    GLES20.glDisable(GLES20.GL_BLEND);
    return true;
  }

  /**
   * Runs the helper's draw with a callback that uploads the supplied bitmap. A null helper, a null
   * bitmap or a thrown exception leaves the result false.
   */
  private boolean uploadSource(BitmapHelper src){
    Boolean result = false;
    if(src != null)
    try{
      result = (Boolean)src.draw(new BitmapHelper.DrawCallback(){
        @Override
        public Object doDraw(Object obj, Bitmap bitmap){
          if(bitmap != null){
            return uploadBitmap(bitmap);
          }
          return false;
        }
      });
    }catch(Exception e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Draws at most once per load. drawn is set before the validity check, so content that cannot be
   * drawn is not retried until a new load or setForceUpdate(true).
   */
  private void flushPending(){
    if(drawn) return;

    drawn = true;
    if(width == 0 || height == 0 || !frameBuffer.isValid()) return;

    quad.updateLayout(width, height, wrapMode, filterMode, GlUtil.viewWidth, GlUtil.viewHeight);
    int tex = frameBuffer.getTextureId();
    // Both passes use mirrored with a Y flip and premult on. The bitmap's premultiplied flag picks
    // GL_ONE as the blend source factor.
    drawPass(tex, quad, mirrored, true, mirrored, true, false, true, premultiplied);
  }

  /**
   * Only drops the references; the next constructor builds new programs.
   */
  public static void releasePrograms(){
    shaderProgram = null;
    oesProgram = null;
  }

  private void finishOffscreen(){
    offscreen.resolve();
  }

  private void prepareBuffer(int w, int h, boolean covered){
    // a single sample is used for solid overlays or when nothing is drawn directly
    boolean needAlpha = overlay.isEnabled() && overlay.isSolidColor() || !covered;
    if(offscreen == null){
      offscreen = new OffscreenBuffer();
    }
    // Multisampled buffers take multisampleLevel clamped to 1..7. For example, setMultisample(16)
    // gives 16/8+1 = 3 samples, and setMultisample(64) gives 9, clamped to 7.
    offscreen.resize(w, h, needAlpha ? 1 : Math.min(Math.max(1, multisampleLevel), 7));
  }

  /**
   * Works like drawPass but samples another renderer's texture through oesProgram with the
   * caller's UV matrix, always with blending off. When RenderConfig.offscreenEnabled is false, no
   * offscreen buffer is used and resizeTarget refreshes frameBuffer at the end.
   */
  private void drawTexture(TextureRenderer source, float[] matrix, final TextureRender layout,
    boolean flipFirst, boolean flipFirstY, boolean uselayer)
  {
    int vw = GlUtil.viewWidth;
    int vh = GlUtil.viewHeight;
    if(RenderConfig.offscreenEnabled){
      prepareBuffer(vw, vh, layout.getHeight() && !previewMode);
    }
    GLES20.glDisable(GLES20.GL_BLEND);

    if(RenderConfig.offscreenEnabled) offscreen.bind();

    if(layout.getHeight() && !previewMode){
      if(!overlay.isEnabled()){

        oesProgram.activate();
        oesProgram.setFloat2Array("xy_scale_pre", layout.getScale());
        oesProgram.setFloat2Array("xy_scale", layout.getUvScale());
        oesProgram.setFloat2Array("xy_offset", layout.getUvOffset());
        oesProgram.setMat4("uv_matrix", matrix);
        oesProgram.setMat4("matrix", layout.getRotationMatrix());
        oesProgram.setInt("clean_mode", 0);
        oesProgram.bindTexture(source, true);
        // Points the sampler at texture unit 0 after bindTexture.
        oesProgram.setInt("sTexture1", 0);

        drawer.prepare(wrapMode, false, flipFirstY, flipFirst, false);
        drawer.draw();
        oesProgram.deactivate();
      }
      else{
        overlay.draw(vw, vh);
      }
    }else if(layout.getHeight() && previewMode){
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      overlay.preload();
    }else{
      overlay.preload();
    }

    if(RenderConfig.offscreenEnabled) offscreen.unbind();

    if(RenderConfig.isEnabled() && RenderConfig.offscreenEnabled && layout.getHeight() && !previewMode){
      finishOffscreen();
    }

    if(RenderConfig.offscreenEnabled) offscreen.bind();

    oesProgram.activate();
    oesProgram.setFloat2Array("xy_scale_pre", layout.getScale());
    oesProgram.setFloat2Array("xy_scale", layout.getInverseScale());
    oesProgram.setFloat2Array("xy_offset", layout.getUvOffset());
    oesProgram.setMat4("uv_matrix", matrix);
    oesProgram.setMat4("matrix", layout.getRotationMatrix());
    // uselayer, which drawFrom fills with previewMode, selects clean_mode 2 for this pass.
    oesProgram.setInt("clean_mode", uselayer ? 2 : 0);
    oesProgram.bindTexture(source, true);
    oesProgram.setInt("sTexture1", 0);

    drawer.prepare(wrapMode, false, flipFirstY, flipFirst, false);
    drawer.draw();
    oesProgram.deactivate();

    if(RenderConfig.offscreenEnabled) offscreen.unbind();
    if(RenderConfig.offscreenEnabled){
      GLES20.glViewport(0, 0, vw, vh);
      GlUtil.restoreViewport();
    }else{
      resizeTarget(vw, vh);
    }
  }

  /**
   * The upload result is not checked. Width, height and frameBuffer validity decide instead, so
   * earlier content is drawn when a new upload fails. Returns false only when there is nothing
   * valid to draw.
   */
  public boolean drawFrame(BitmapHelper bitmapHelper, int displayWidth, int displayHeight, int sourceWidth, int sourceHeight)
  {
    uploadSource(bitmapHelper);
    if(width == 0 || height == 0 || !frameBuffer.isValid()) return false;

    frameLayout.layout(width, height, wrapMode, filterMode,
      GlUtil.viewWidth, GlUtil.viewHeight,
      displayWidth, displayHeight, sourceWidth, sourceHeight);
    int tex = frameBuffer.getTextureId();
    drawPass(tex, frameLayout, mirrored, true, mirrored, true, false, true, premultiplied);
    drawn = true;
    return true;
  }

  /**
   * Draws a caller-owned texture id and skips zero display sizes or ids at or below 0. The flip is
   * mirrored XOR flipped, so both true means no flip. preview mode marks the main pass as covered,
   * and premult is off.
   */
  public void drawRange(int texture, int displayWidth, int displayHeight, int sourceWidth, int sourceHeight, int viewportWidth, int viewportHeight)
  {
    if(displayWidth == 0 || displayHeight == 0 || texture <= 0) return;

    width = displayWidth;
    height = displayHeight;
    frameLayout.layout(width, height, wrapMode, filterMode,
      GlUtil.viewWidth, GlUtil.viewHeight,
      sourceWidth, sourceHeight, viewportWidth, viewportHeight);
    drawPass(texture, frameLayout, mirrored != flipped, false, mirrored != flipped, false, previewMode, false, false);
    drawn = true;
  }

  /**
   * The same as drawRange but laid out with quad from the view size alone.
   */
  public void drawSimple(int texture, int displayWidth, int displayHeight)
  {
    if(texture <= 0) return;

    width = displayWidth;
    height = displayHeight;
    quad.updateLayout(width, height, wrapMode, filterMode, GlUtil.viewWidth, GlUtil.viewHeight);
    drawPass(texture, quad, mirrored != flipped, false, mirrored != flipped, false, previewMode, false, false);
    drawn = true;
  }

  /**
   * Maps the requested count to i/8+1, so 0 through 7 give 1 and 8 gives 2.
   */
  public void setMultisample(int i){
    multisampleLevel = i / 8 + 1;
  }

  /**
   * Passes the three values to overlay.setBackgroundColor.
   */
  public void setOverlayOffset(float f1, float f2, float f3){
    if(overlay != null) overlay.setBackgroundColor(f1, f2, f3);
  }

  public void setOverlayName(String s){
    if(overlay != null) overlay.setSource(s);
  }


  /**
   * Regenerates frameBuffer when it is detached, reallocates it at the view size and calls
   * copyFrom over that full area. width and height take the arguments, not the view size.
   */
  public void resizeTarget(int displayWidth, int displayHeight){
    width = displayWidth;
    height = displayHeight;
    if(frameBuffer.isDetached()){
      frameBuffer.generate(true);
    }

    frameBuffer.uploadBuffer(null, GlUtil.viewWidth, GlUtil.viewHeight, GLES20.GL_UNSIGNED_BYTE);
    frameBuffer.copyFrom(0, 0, GlUtil.viewWidth, GlUtil.viewHeight);
  }

  /**
   * Returns when the source is null or its texture id is negative. Unlike drawRange, an id of 0 is
   * accepted.
   */
  public void drawFrom(TextureRenderer source, float[] matrix, int i1, int i2){
    if(source == null || source.getTextureId() < 0) return;

    width = i1;
    height = i2;
    quad.updateLayout(i1, i2, wrapMode, filterMode, GlUtil.viewWidth, GlUtil.viewHeight);
    drawTexture(source, matrix, quad, mirrored != flipped, false, previewMode);
  }

  /**
   * Shrinks frameBuffer to 2x2, preloads the overlay and releases the offscreen buffer. Nulling
   * the buffer makes getTextureId fall back to frameBuffer and the next draw create a new one.
   */
  void destroy(){
    frameBuffer.uploadBuffer(null, 2, 2, GLES20.GL_UNSIGNED_BYTE);
    if(overlay != null) overlay.preload();
    if(offscreen != null){
      offscreen.release();
      offscreen = null;
    }
  }

  /**
   * Clears the current framebuffer, resets frameBuffer through resizeTarget with a nominal 4x4
   * size, then clears the offscreen buffer's color and depth if it exists.
   */
  public void clearScreen(){
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    resizeTarget(4, 4);

    if(offscreen != null){
      offscreen.bind();
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      offscreen.unbind();
    }
  }

  public void pauseOverlay(){
    if(overlay != null) overlay.disable();
  }

  public void setPreview(boolean prev){
    previewMode = prev;
  }

  /** Forced: the loaded frame is drawn again on the next flush. */
  public void setForceUpdate(boolean force){
    if(force) drawn = false;
  }

  public int getHeight(){
    return height;
  }

  public int getFilterMode(){
    return filterMode;
  }

  /**
   * Once any draw has created the offscreen buffer, its texture is returned instead of
   * frameBuffer's.
   */
  public int getTextureId(){
    return offscreen != null ? offscreen.getTextureId() : frameBuffer.getTextureId();
  }

  public int getWidth(){
    return width;
  }

  public void resetOverlay(){
    if(overlay != null) overlay.release();
  }

  public void setMirrored(boolean mir){
    mirrored = mir;
  }

  public void setWrapMode(int mode){
    // The raw mode goes through DebugLog.convert before being stored.
    wrapMode = DebugLog.convert(mode);
  }

  public void setFlipped(boolean flip){
    flipped = flip;
  }

  public void setFilterMode(int mode){
    filterMode = DebugLog.convert(mode);
  }

  /**
   * Attaches an existing texture and records the given size without uploading anything.
   */
  public void setTexture(int texture, int width, int height){
    this.width = width;
    this.height = height;
    frameBuffer.attach(texture);
  }

  /**
   * A successful upload marks the content as undrawn. flush then draws it immediately through
   * flushPending, which also runs after a failed upload but draws nothing new.
   */
  public boolean loadBitmap(Bitmap bitmap, boolean flush){
    boolean result = uploadBitmap(bitmap);
    if(result) drawn = false;
    if(flush) flushPending();
    return result;
  }

  public boolean loadFrame(BitmapHelper bitmapHelper, boolean flush){
    boolean result = uploadSource(bitmapHelper);
    if(result) drawn = false;
    if(flush) flushPending();
    return result;
  }
}
