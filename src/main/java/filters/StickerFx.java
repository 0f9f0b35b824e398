/*
 * Draws one sticker image over a video frame with OpenGL ES 2.0, taking the picture from a
 * resource id, an image file, an animated GIF or an APNG. Callers push settings through
 * setStringParam, and the "end" key loads the still bitmap. Each dispatch then picks the current
 * GIF or APNG frame, uploads the bitmap into the texture and draws a quad placed from the fixed
 * position or from a time-keyed move list. The static GIF and APNG caches are shared by every
 * instance, while the still-bitmap caches belong to one instance. Mark mode switches to a simpler
 * shader that draws with one uniform alpha.
 */
package filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import enjoy.log.Logger;
import apng.ApngFrame;
import app.common.ThreadUtil;
import render.EditorConfig;
import render.Effect;
import render.FloatPair;
import render.RenderParams;
import render.ShaderProgram;
import render.TextureRenderer;
import media.ApngDecoder;
import media.ApngInfo;
import media.GifFrame;
import media.GifInfo;
import media.GifLoader;

// Simple sticker implementation
public class StickerFx extends Effect {
    private static String logTag = "StickerFx";
    /**
     * Output size in pixels. It is static, so setScreenSize from any instance changes it for all
     * of them, including the matrix math in updateMatrix and the view_size sent by dispatch.
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * Shared GIF info whose frame lists a background loader fills in. getGifStickerByPath keys it
     * by path plus mirror type, and updateGifSticker by path plus mirror type plus alpha, all
     * joined with no separator.
     */
    public static HashMap gifCache = new HashMap();
    /**
     * Shared APNG info keyed by the bare path, so mirror type and alpha do not give separate
     * entries; renderApngSticker writes its own values onto the cached info on each pass.
     */
    public static HashMap apngCache = new HashMap();

    String stickerMoveStr;
    int stickerResId;

    /**
     * Bitmap that updateTexture uploads next. It may point into a cache, into a decoded frame or
     * into btmp, so it is never recycled through this field.
     */
    Bitmap bitmap = null;
    /**
     * Set from the bitmap in updateTexture; dispatch reads it to choose the blend source factor.
     */
    boolean premultiplied = true;
    TextureRenderer texture = null;
    FloatPair quad = null;
    ShaderProgram program = null;
    ShaderProgram markProgram = null;

    String stickerPath;
    String stickerName;
    /**
     * Set by any parameter that changed and by every GIF or APNG pass. updateTexture clears it
     * only after a successful upload, and the "end" parameter loads a bitmap only while it is set.
     */
    boolean needsUpdate = false;
    Path path = null;
    String stickerType = null;

    float pivotX = 0.5f;
    float stickerRotation = 0f, stickerPosX = 0f, stickerPosY = 0f;
    /**
     * Parsed from stickerMoveStr. Each row holds start time, end time, x and y, and findMoveKey
     * takes the first row's start and the last row's end as the limits of the range.
     */
    float[][] moveKeys = null;
    float stickerWidth = 0f, stickerHeight = 0f, stickerStartTime = 0f, stickerEndTime = 0f;
    int isFadeShow = 0; //0:no fade show, 1:has fade show
    int doodleOrNot = 0; //0:no doodle, 1:has doodle
    /**
     * Clip-space drift per unit of time that the vertex shader adds to gl_Position, so the sticker
     * slides across the view as time grows.
     */
    float speedX = 0;
    float speedY = 0;

    /**
     * Per-instance still bitmaps keyed "<resId>_<mirror>_<alpha>"; release recycles them.
     */
    HashMap bitmapCacheById = new HashMap();
    /**
     * Per-instance still bitmaps keyed by path, mirror type and alpha joined with no separator.
     */
    HashMap bitmapCacheByPath = new HashMap();
    HashMap extraCache = new HashMap();
    /**
     * Per-instance GIF info for resource stickers, keyed "<resId>_<mirror>".
     */
    HashMap gifFrameCache = new HashMap();
    /**
     * Last time passed to dispatch; the GIF and APNG frame pickers read it to choose a frame.
     */
    float time = 0;
    /**
     * Stays 1 until the first ready render pass builds a fresh TextureRenderer; a pass whose
     * params are not ready sets it back to 1.
     */
    int initPending = 1;
    int mirrorType = 0; // 0:no mirror 1:horizontal mirror 2:horizontal and vertical mirror 3:vertical mirror
    public int markAlpha = 100; // alpha changing for mark 0-100
    private boolean markMode = false; // Indicate it is whether a cover or a mark
    private float[] matrix = new float[16];
    /**
     * Temporary bitmap for alpha and mirror of apng frames
     */
    Bitmap btmp = null;

    /**
     * Lets the background APNG decodes started by this instance run one after another: each new
     * decode thread polls until the flag clears before it sets it again.
     */
    private boolean decoding = false;

    public StickerFx(int width, int height) {
        setScreenSize(width, height);
        quad = new FloatPair(2.0f, 2.0f);

        // The vertex shader scales the quad by half of size, rotates it by rotation radians, moves
        // its centre to move with y flipped from top-down to bottom-up pixels, then maps pixels to
        // clip space. Example: with view 1000x2000 and move (500,500), the centre becomes pixel
        // (500,1500) and then clip (0,0.5). When doodleOrNot is 1, the fragment shader replaces
        // alpha with the mean alpha of the 24 neighbours at 0.001 texcoord steps, stretched as
        // (a-0.9)*2+0.9 and clamped, so a mean of 0.5 gives 0.1 and a mean of 0.95 gives 1.0.
        program = new ShaderProgram(
            // vertex shader
            "" +
                "uniform float speedx;\n" +
                "uniform float speedy;\n" +
                "uniform vec2 move;\n" +
                "uniform vec2 size;\n" +
                "uniform vec2 view_size;\n" +
                "uniform float rotation;" +

                "vec2 rotate(vec2 pos,float r){\n" +
                "vec2 tuv=vec2(0,0);\n" +
                "float cs=cos(r);\n" +
                "float si=sin(r);\n" +
                "\ttuv.x=pos.x*cs-pos.y*si;\n" +
                "\ttuv.y=pos.x*si+pos.y*cs;\n" +
                "return tuv;\n" +
                "}\n" +

                "uniform int isFadeEnable;\n" +
                "varying float fadeAlpha;\n" +
                "uniform float fade_time;\n" +

                "void main(){\n" +
                "fadeAlpha = 1.0;\n" +
                "if(isFadeEnable != 0){\n" +
                "   if(time < fade_time){\n" +
                "       fadeAlpha = time / fade_time;\n" +
                "   }else if(time > duration - fade_time){\n" +
                "       fadeAlpha = (duration - time) / fade_time;\n" +
                "   }\n" +
                "}\n" +

                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +

                "pos.x*=size.x*0.5;\n" +
                "pos.y*=size.y*0.5;\n" +

                "pos.xy=rotate(pos.xy,rotation);\n" +

                "pos.xy+=vec2(move.x,(view_size.y-move.y));\n" +

                "pos.x=((pos.x/view_size.x)-0.5)*2.0;\n" +
                "pos.y=((pos.y/view_size.y)-0.5)*2.0;\n" +

                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +

                "gl_Position=pos + vec4(speedx * time, speedy * time, 0.0, 0.0);\n" +

                "hlf_texcoord=vec2(uvx,1.0-uvy);\n" +
                "}\n",

            // fragment shader
            "// WaterMarkEffect;\n" +
                "varying float fadeAlpha;\n" +
                "uniform int doodleOrNot;\n" +

                " \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n" +
                "\t\t  float resultAlpha = 0.0;\n" +
                "\n" +
                "\t\t  for(int i = -2; i <= 2; i++){\n" +
                "\t\t  \tfor(int j = -2; j <= 2; j++){\n" +
                "\t\t  \t\tif(i==0&&j==0)continue;\n" +
                "\t\t  \t\n" +
                "\t\t  \t\tvec2 texOffset;\n" +
                "\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n" +
                "\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n" +
                "\t\t  \t\t\n" +
                "\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n" +
                "\t\t  \t}\n" +
                "\t\t  }\n" +
                "\t\t  \n" +
                "\t\t  float R2= float((2*2+1)*(2*2+1));\n" +
                "\t\t  resultAlpha/=(R2 - 1.0);\n" +
                "\t\t  float s=0.9;\n" +
                "\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n" +
                "\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n" +
                "\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n" +
                "\n" +
                "\t\t  return resultAlpha;\n" +
                "\t\t}\n" +
                "\t\tvoid main(){\n" +
                "\t\t\tvec4 c2 = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\t\t\t\n" +
                "\t\t\tif(doodleOrNot == 1){\n" +
                "\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], hlf_texcoord, 0.001, 0.001);\n" +
                "\t\t\t\tc2.w = alp;\n" +
                "\t\t\t}\n" +
                "\t\t\t\n" +
                "\t\t\tc2.w *= fadeAlpha;\n" +
                "\t\t\tgl_FragColor = c2;\n" +
                "\t\t}\n" +

                ""
        );

        // The sticker texture is registered in slot 1 of the effect; updateTexture uploads each
        // chosen bitmap into it.
        slots[1] = texture = new TextureRenderer();

    }

    /**
     * An alpha of 100 means the frames keep their own transparency.
     */
    public static ApngInfo getApngStickerByPath(String stickerKey, int timeout, int mirrorType) {
        return getApngStickerByPath(stickerKey, timeout, mirrorType, 100);
    }

    /**
     * A cached entry for stickerKey is returned at once, with no wait. Otherwise the decode runs
     * on a one-thread pool while the caller blocks in 100 ms polls, first until frames has entries
     * and then until decoded. Each phase is capped by timeout, so the total wait can reach about
     * twice timeout; a timeout of 500 allows about five polls per phase. The info is cached only
     * when frames arrived, so a decode that yields nothing in time is returned uncached and the
     * next call starts another decode.
     */
    public static ApngInfo getApngStickerByPath(String stickerKey, final int timeout, final int mirrorType, final int alpha) {
        ApngInfo tmp = null;
        if (apngCache != null && apngCache.containsKey(stickerKey)) {
            tmp = (ApngInfo) apngCache.get(stickerKey);
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-getApngStickerByPath has tmp,stickerKey:" + stickerKey);
        } else {
            try {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-getApngStickerByPath no tmp,stickerKey:" + stickerKey);
                final String stickerPath = stickerKey;
                final ApngInfo info = new ApngInfo();
                tmp = info;
                info.mirrorType = mirrorType;
                info.alpha = alpha;
                info.frames = new ArrayList<ApngFrame>();
                ThreadUtil.getThreadPool(1).execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-getApngStickerByPath begin decoding...");
                        info.frames = ApngDecoder.decode(stickerPath);
                        // An empty result leaves duration as it was, and decoded is still set so
                        // the waits end.
                        if (info.frames.size() > 0) {
                            info.duration = info.frames.get(info.frames.size() - 1).getEndTime();
                        }
                        info.decoded = true;
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-getApngStickerByPath end decoding... duration:" + info.duration);
                    }
                });
                long startTime = System.currentTimeMillis();
                while (info.frames.size() == 0) {
                    try {
                        Thread.sleep(100);
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - startTime > timeout) {
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-getApngStickerByPath-1 beyond " + timeout + "ms and break");
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (info.frames.size() > 0) {
                    apngCache.put(stickerKey, info);
                    // Frame 0's end time and frame count are taken as the animation totals while
                    // the worker may still be running.
                    info.duration = info.frames.get(0).getEndTime();
                    info.frameCount = info.frames.get(0).getFrameCount();
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-getApngStickerByPath has decode at most one frame, duration:" + info.duration + " frameCount:" + info.frameCount);
                    long decodeStartTime = System.currentTimeMillis();
                    while (!info.decoded) {
                        try {
                            Thread.sleep(100);
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - decodeStartTime > timeout) {
                                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-getApngStickerByPath-2 beyond " + timeout + "ms and break");
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return info;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return tmp;
    }

    public static GifInfo getGifStickerByPath(String stickerPath, int timeout, int mirrorType) {
        return getGifStickerByPath(stickerPath, timeout, mirrorType, 100);
    }

    /**
     * The cache key is the path followed by the mirror type, so "a.gif" with mirror 1 gives
     * "a.gif1". On a miss the GifLoader is started and the still-filling info is cached before the
     * wait, so concurrent callers share one load. The caller then polls every 20 ms until decoded
     * or until timeout ms pass and returns the info either way, possibly with a partial frame
     * list. Any exception is printed and tmp is returned, which may be null.
     */
    public static GifInfo getGifStickerByPath(String stickerPath, final int timeout, final int mirrorType, final int alpha) {
        GifInfo tmp = null;
        try {
            String stickerKey = stickerPath + mirrorType;
            if (gifCache != null && gifCache.containsKey(stickerKey)) {
                tmp = (GifInfo) gifCache.get(stickerKey);
            } else {
                GifInfo info = new GifInfo();
                info.mirrorType = mirrorType;
                info.alpha = alpha;
                tmp = info;
                info.frames = new ArrayList();

                new GifLoader(ContextUtilKt.appContext, info).load(stickerPath);

                if (gifCache != null) {
                    synchronized (gifCache) {
                        gifCache.put(stickerKey, info);
                    }
                }

                long startTime = System.currentTimeMillis();
                while (!info.decoded) {
                    try {
                        Thread.sleep(20);
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - startTime > timeout) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * @param time the effect time plus the sticker start time
     * @return the move key covering the given time, as four float values: start time, end time, x position, y position
     */
    private float[] findMoveKey(float time) {
        float[] key = null;

        if (moveKeys == null || moveKeys.length <= 0) return key;

        float[] first = moveKeys[0];
        float minTime = first[0]; // start time

        if (time <= minTime) return first;

        float[] last = moveKeys[moveKeys.length - 1];
        float maxTime = last[1]; // end time

        if (time >= maxTime) return last;

        // Because time is already known to lie between the first start and the last end, this
        // returns the first row whose end time exceeds time and cannot fall through to null.
        // Example: with rows [0,1,..] and [1,2,..], time 1.5 skips row one (end 1) and returns row
        // two.
        for (float[] item : moveKeys) {
            if (time >= minTime && time < item[1]) {
                key = item;
                break;
            }
        }

        return key;
    }

    /**
     * Scales every pixel's alpha by one constant and keeps the RGB. Example: alpha 50 becomes
     * 50*255/100 = 127, giving 0x7F in the top byte of an opaque pixel. Always returns a new ARGB_8888 bitmap and
     * leaves origBmp untouched. Integer division means 100 maps to exactly 255.
     */
    public static Bitmap applyAlpha(Bitmap origBmp, int alpha) {
        int mArea = origBmp.getWidth() * origBmp.getHeight();
        int[] mData = new int[mArea];
        origBmp.getPixels(mData, 0, origBmp.getWidth(), 0, 0, origBmp.getWidth(), origBmp.getHeight());
        alpha = alpha * 255 / 100;
        for (int i = 0; i < mData.length; i++) {
            // The original per-pixel transparency is scaled, so transparent areas stay
            // transparent.
            int pixelAlpha = (mData[i] >>> 24) * alpha / 255;
            mData[i] = mData[i] & 0x00FFFFFF; // mask out original alpha
            mData[i] = mData[i] | (pixelAlpha << 24); // add in new alpha
        }
        return Bitmap.createBitmap(mData, origBmp.getWidth(), origBmp.getHeight(), Bitmap.Config.ARGB_8888);
    }



    /**
     * The vertex shader moves the quad by the matrix uniform from updateMatrix and fixes depth at
     * 0.01. Its two y flips cancel, so the texcoord is only scaled by target_fix. The fragment
     * shader keeps the texture colour but sets alpha to markAlpha, so transparent texture areas
     * become as opaque as the rest.
     */
    private void initShaders() {
        markProgram = new ShaderProgram();
        markProgram.setVertexSource(
            "#version 100\n"
                + "precision mediump float;\n"
                + "attribute vec3 hlv_position;\n"
                + "attribute vec2 hlv_texcoord;\n"
                + "uniform mat4 projectionMat;\n"
                + "uniform float time;\n"
                + "uniform float duration;\n"
                + "uniform vec2 target_fix;\n"
                + "uniform vec2 hl_target_size;\n"
                + "varying vec2 hlf_texcoord;\n"
                + "\n"
                + "//added uniform variables\n"
                + "uniform vec2 texScale;\n"
                + "uniform vec2 texRotate;\n"
                + "uniform vec2 texTrans;\n"
                + "uniform mat4 matrix;\n"
                + "\n"
                + "void main(){\n"
                + "\t\n"
                + "\tvec4 pos = vec4(hlv_position, 1.0);\n"
                + " pos=matrix*pos;\n"
                + "\tpos.z =0.01;\n"
                + "\tvec2 uv = hlv_texcoord * target_fix;\n"
                + "\tuv.y=1.0-uv.y;\n"
                + "\tgl_Position = pos;\n"
                + "\thlf_texcoord =vec2(uv.x,1.0-uv.y);\n"
                + "}\n");
        markProgram.setFragmentSource(
            "#version 100\n"
                + "precision mediump float;\n"
                + "varying vec2 hlf_texcoord;\n"
                + "uniform sampler2D hl_images[4];\n"
                + "uniform float time;\n"
                + "uniform float duration;\n"
                + "uniform vec2 hl_target_size;\n"
                + "uniform vec2 target_fix;\n"
                + "\n"
                + "//added uniform variables\n"
                + "uniform vec2 texScale;\n"
                + "uniform vec2 texRotate;\n"
                + "uniform vec2 texTrans;\n"
                + "uniform float markAlpha;\n"
                + "\n"
                + "void main(){\n"
                + "\tvec2 uv = hlf_texcoord;\n"
                + "vec4 color=texture2D(hl_images[0],uv);\n"
                + "color.w=markAlpha;\n"
                + "\tgl_FragColor = color;\n"
                + "}\n"
        );
    }

    /**
     * An unchanged mode does nothing. Each switch into mark mode builds a new markProgram, and
     * leaving mark mode keeps the old one. While in mark mode, the "end" parameter does not load a
     * bitmap.
     */
    public void setMarkMode(boolean isMarkMode) {
        if (markMode == isMarkMode) return;

        markMode = isMarkMode;
        if (markMode) {
            initShaders();
        }
    }

    /**
     * Needs markProgram, which only setMarkMode(true) builds; dispatch calls this only in mark
     * mode. It draws the texture in slots[0], not the texture field, using the matrix computed
     * just before, and passes the inherited progress value as the duration uniform. Blending runs
     * with whatever blend function is current.
     */
    private void drawMarkSticker(float time) {
        GLES20.glEnable(GLES20.GL_BLEND);
        updateMatrix(time);

        markProgram.activate();
        markProgram.setDuration(progress);
        markProgram.setTime(time);
        markProgram.setFloat2("texScale", 1, 1);
        markProgram.setFloat2("texTrans", 0, 0);
        markProgram.setMat4("matrix", matrix);
        markProgram.setFloat("markAlpha", markAlpha / 100f);
        markProgram.setFxFrame(0, slots[0]);
        quad.draw();
        markProgram.deactivate();

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Display the apng of sticker
     */
    private void renderApngSticker(RenderParams renderParams) {
        // Only stickers of type "apng" with a path are handled. A cache miss stores an empty
        // ApngInfo at once and decodes on a new thread, while this render pass blocks. A hit picks
        // the frame for the current time, then derives alpha and mirror copies into btmp.
        if (stickerPath == null || stickerType == null || !stickerType.equals("apng"))
            return;
        if (apngCache != null) {
            final String stickerKey = stickerPath;
            if (!apngCache.containsKey(stickerKey)) {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-renderApngSticker no tmp,stickerKey:" + stickerKey);
                final ApngInfo info = new ApngInfo();
                info.mirrorType = mirrorType;
                info.alpha = markAlpha;
                info.frames = new ArrayList<ApngFrame>();
                apngCache.put(stickerKey, info);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (decoding) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-renderApngSticker begin decoding...");
                        decoding = true;
                        info.frames = ApngDecoder.decode(stickerPath);
                        if (info.frames.size() > 0) {
                            info.duration = info.frames.get(info.frames.size() - 1).getEndTime();
                        }
                        info.decoded = true;
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-renderApngSticker end decoding... duration:" + info.duration + " size:" + info.frames.size());
                        decoding = false;
                    }
                }).start();
                long startTime = System.currentTimeMillis();
                // The remaining budget is recomputed as 3000 minus the elapsed ms, so the loop
                // stops once under 10 ms remain, once a frame or the decoded flag appears, or once
                // the pass is cancelled.
                long timeout = 3000;
                while (info.frames.size() == 0 && !info.decoded) {
                    if (timeout <= 10)
                        break;
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long currentTime = System.currentTimeMillis();
                    timeout = 3000 - (currentTime - startTime);
                    if (renderParams.cancelled)
                        break;
                }
                // The cache entry is stored before waiting, so later passes reuse the running
                // decode. Only the first frame is shown on this pass.
                if (info.frames.size() > 0) {
                    apngCache.put(stickerKey, info);
                    info.duration = info.frames.get(0).getEndTime();
                    info.frameCount = info.frames.get(0).getFrameCount();
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "Handle Apng Sticker-renderApngSticker has decode at most one frame, duration:" + info.duration + " frameCount:" + info.frameCount);
                    Bitmap tmp = info.frames.get(0).bitmap;
                    bitmap = tmp;
                }
            } else {
                ApngInfo tmp = null;
                tmp = (ApngInfo) apngCache.get(stickerKey);
                if (tmp != null) {
                    tmp.mirrorType = mirrorType;
                    tmp.alpha = markAlpha;
                    ArrayList<ApngFrame> frames = tmp.frames;
                    // Example: three 100 ms frames with a total duration of 300 at time 0.45 s
                    // give 450 % 300 = 150; the running offsets 100 and then 200 stop at index 1.
                    // When time lies past the summed frame durations, the last index is kept.
                    int duration = (int) (time * 1000);
                    if (tmp.duration != 0) {
                        duration = duration % tmp.duration;
                    }
                    int offset = 0;
                    int location = 0;
                    // pick the frame whose display interval contains the current time
                    for (int i = 0, n = frames.size(); i < n; i++) {
                        offset += frames.get(i).getDuration();
                        location = i;
                        if (offset > duration) {
                            break;
                        }
                    }
                    if (tmp.frames.size() > 0) {
                        Bitmap tmp2 = tmp.frames.get(location).bitmap;
                        if (tmp2 != null) {
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "stickerFX tmp is not null~");
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "ADDRESS bitmap1:" + bitmap);
                            bitmap = tmp2;
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "ADDRESS bitmap2:" + bitmap);
                        } else {
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "stickerFX tmp is null~");
                        }
                        // The previous derived copy is recycled before a new one is made, so this
                        // instance holds at most one alpha or mirror copy; the decoded frames in
                        // the cache are not recycled here.
                        if (btmp != null && !btmp.isRecycled()) {
                            btmp.recycle();
                            btmp = null;
                        }
                        // With both alpha and mirroring set, the alpha copy feeds the mirror step
                        // and btmp ends up holding the mirror copy.
                        if (markAlpha != 100) {
                            btmp = bitmap = applyAlpha(bitmap, markAlpha);
                        }
                        if (mirrorType > 0) {
                            // A scale of -1 on an axis flips it, and createBitmap applies the
                            // matrix to return a new bitmap of the same size. A mirrorType above 3
                            // leaves the identity matrix.
                            Matrix m = new Matrix();
                            switch (mirrorType) {
                                case 1: {//horizontal mirror
                                    m.postScale(-1, 1);
                                    break;
                                }
                                case 2: {//horizontal and vertical mirror
                                    m.postScale(-1, -1);
                                    break;
                                }
                                case 3: {//vertical mirror
                                    m.postScale(1, -1);
                                    break;
                                }
                            }
                            try {
                                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "ADDRESS bitmap3:" + bitmap);
                                btmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
                                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "ADDRESS bitmap4:" + btmp);
                                bitmap = btmp;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
        // Set on every pass that gets past the type check, so updateTexture uploads the chosen
        // frame on each render.
        needsUpdate = true;
    }

    /**
     * Static, so the size applies to every StickerFx, not only to the caller.
     */
    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;

    }

    /**
     * Update matrix to correctly render bitmap.
     *
     * @param time The current position in time of the effect.
     */
    void updateMatrix(float time) {
        // The orthographic projection maps x from 0 to screenWidth left to right and y from 0 to
        // screenHeight top to bottom, so positions are pixels from the top-left corner. Example:
        // on a 1000x2000 screen, a sticker at (500,1000) lands at clip (0,0).
        float[] projection = new float[16];
        float[] matrix1 = new float[16];

        android.opengl.Matrix.setIdentityM(projection, 0);
        android.opengl.Matrix.setIdentityM(matrix1, 0);

        android.opengl.Matrix.orthoM(projection, 0, 0f, screenWidth, screenHeight, 0, -100, 100);

        float x = stickerPosX, y = stickerPosY;

        // When a move key covers the time, its x and y replace stickerPosX and stickerPosY. Keys
        // are looked up at the effect time plus stickerStartTime.
        float[] key = findMoveKey(time + stickerStartTime);
        if (key != null) {
            x = key[2];
            y = key[3];
        }

        // Move, rotate and scale the unit quad to the sticker's place
        android.opengl.Matrix.translateM(matrix1, 0, x, y, 0f);
        // Scale is the last call in the code, so it acts on the vertices first: the quad is sized
        // to half the width and height, rotated by -stickerRotation degrees about its centre, then
        // moved to (x, y).
        android.opengl.Matrix.rotateM(matrix1, 0, -stickerRotation, 0, 0, 1);
        android.opengl.Matrix.scaleM(matrix1, 0, stickerWidth / 2f, stickerHeight / 2f, 1);

        // Calculate the projection and model transformation
        android.opengl.Matrix.multiplyMM(matrix, 0, projection, 0, matrix1, 0);
    }

    @Override
    protected void render(float time) {

    }

    @Override
    protected void dispatch(float time, RenderParams renderParams) {
        // renderParams.dirty is read as the preview flag, and a null renderParams counts as not
        // preview.
        boolean preview = false;
        if (renderParams != null) {
            preview = renderParams.dirty;
        }

        this.time = time;

        if (markMode) {
            drawMarkSticker(time);
        } else {
            // Order matters: the GIF and APNG steps choose bitmap and set needsUpdate, and
            // updateTexture then uploads it before the draw. Each frame step checks stickerType,
            // so at most one of them does anything.
            updateGifSticker(renderParams);
            renderApngSticker(renderParams);
            updateTexture(renderParams);

            GLES20.glEnable(GLES20.GL_BLEND);

            program.activate();

            float x = stickerPosX, y = stickerPosY;
            float w = stickerWidth, h = stickerHeight;
            int sw = screenWidth, sh = screenHeight;

            float[] key = findMoveKey(time + stickerStartTime);
            if (key != null) {
                x = key[2];
                y = key[3];
            }

            // Preview scales the size, position and view by MyView's output ratios. Example: with
            // ratio 0.5, x 400 and width 200, w becomes 100 and x becomes 200 - (100 - 100)/2 =
            // 200, so the position scales by the same ratio as the size.
            if (preview) {
                w = 1.0f * MyView.outputWRatio * w;
                h = 1.0f * MyView.outputHRatio * h;
                x = x * MyView.outputWRatio - (w - stickerWidth * MyView.outputWRatio) / 2;
                y = y * MyView.outputHRatio - (h - stickerHeight * MyView.outputHRatio) / 2;
                sw = (int) (screenWidth * MyView.outputWRatio);
                sh = (int) (screenHeight * MyView.outputHRatio);
            } else {
                // Example: a previewScale of 2 halves every value; sw and sh are ints, so an odd
                // 1081 becomes 540.
                int previewScale = EditorConfig.getPreviewScale();
                if (previewScale != 1) {
                    x /= previewScale;
                    y /= previewScale;
                    w /= previewScale;
                    h /= previewScale;
                    sw /= previewScale;
                    sh /= previewScale;
                }
            }

            program.setFloat2("move", x, y);
            program.setFloat2("view_size", sw, sh);
            program.setFloat2("size", w, h);
            // Converts degrees to the radians the shader's rotate() expects: 90 becomes about
            // 1.573. The vertex shader applies this angle without negating it.
            program.setFloat("rotation", 0.017477f * stickerRotation);
            // With fade switched off, fadeAlpha stays 1.0, so only the texture alpha or the doodle
            // alpha reaches the output.
            program.setInt("isFadeEnable", 0);
            program.setTime(time);
            program.setFloat("speedx", speedX);
            program.setFloat("speedy", speedY);

            program.setInt("doodleOrNot", doodleOrNot);

            program.setFxFrame(0, texture);

            // A premultiplied bitmap already carries colour times alpha, so its source factor is
            // ONE, while a straight-alpha bitmap needs SRC_ALPHA. The function is set back to
            // SRC_ALPHA and ONE_MINUS_SRC_ALPHA after the draw, so later draws see that state.
            if (!premultiplied) {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            quad.draw();
            program.deactivate();

            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Recycles this instance's still and GIF bitmaps and also empties the static gifCache, which
     * every instance shares. apngCache is left as it is.
     */
    public void release() {
        recycleBitmapsById();

        recycleBitmapsByPath();

        releaseGifFrames();

        releaseGifCache();

    }

    @Override
    public void setFloatParam(String name, float value) {

    }

    /**
     * Each recognized name updates its field only when the value differs, and then marks
     * needsUpdate. Numbers are parsed with Integer.parseInt or Float.parseFloat, so malformed text
     * throws NumberFormatException to the caller. "end" acts as a commit: it loads the still
     * bitmap when anything changed and mark mode is off. Unknown names are ignored.
     */
    @Override
    public void setStringParam(String name, String value) {
        if (name == "stickerName" && (stickerName == null || !stickerName.equals(value))) {
            stickerName = value;
            needsUpdate = true;
        } else if (name == "stickerPath" && (stickerPath == null || !stickerPath.equals(value))) {
            stickerPath = value;
            needsUpdate = true;
        } else if (name == "stickerResId" && stickerResId != Integer.parseInt(value)) {
            stickerResId = Integer.parseInt(value);
            needsUpdate = true;
        } else if (name == "stickerRotation" && stickerRotation != Float.parseFloat(value)) {
            stickerRotation = Float.parseFloat(value);
            needsUpdate = true;
        } else if (name == "stickerPosX" && stickerPosX != Float.parseFloat(value)) {
            stickerPosX = Float.parseFloat(value);
            needsUpdate = true;
        } else if (name == "stickerPosY" && stickerPosY != Float.parseFloat(value)) {
            stickerPosY = Float.parseFloat(value);
            needsUpdate = true;
        } else if (name == "stickerMoveStr" && (stickerMoveStr == null || !stickerMoveStr.equals(value))) {
            stickerMoveStr = value;
            if (TextUtils.isEmpty(stickerMoveStr)) {
                moveKeys = null;
            } else {
                // Example: "0_1_100_200,1_2_300_400" yields the rows [0,1,100,200] and
                // [1,2,300,400]. A key with fewer than four parts leaves the rest at 0, and one
                // with more than four throws ArrayIndexOutOfBoundsException.
                String[] keys = stickerMoveStr.split(","); // each key is separated by a , character

                moveKeys = new float[keys.length][4];

                for (int i = 0; i < keys.length; i++) {
                    String[] items = keys[i].split("_"); // One key is float values separated by "_" character

                    float[] item = new float[4];
                    for (int j = 0; j < items.length; j++) {
                        item[j] = Float.parseFloat(items[j]);
                    }

                    moveKeys[i] = item;
                }
            }
            needsUpdate = true;
        } else if (name == "stickerWidth" && stickerWidth != Float.parseFloat(value)) {
            stickerWidth = Float.parseFloat(value);
            needsUpdate = true;
        } else if (name == "stickerHeight" && stickerHeight != Float.parseFloat(value)) {
            stickerHeight = Float.parseFloat(value);
            needsUpdate = true;
        } else if (name == "stickerStartTime" && stickerStartTime != Float.parseFloat(value)) {
            stickerStartTime = Float.parseFloat(value);
            needsUpdate = true;
        } else if (name == "stickerEndTime" && stickerEndTime != Float.parseFloat(value)) {
            stickerEndTime = Float.parseFloat(value);
            needsUpdate = true;
        } else if (name == "stickerType" && (stickerType == null || !stickerType.equals(value))) {
            stickerType = value;
            needsUpdate = true;
        } else if (name == "isFadeShow" && isFadeShow != Integer.parseInt(value)) {
            isFadeShow = Integer.parseInt(value);
            needsUpdate = true;
        } else if (name == "doodleOrNot" && doodleOrNot != Integer.parseInt(value)) {
            doodleOrNot = Integer.parseInt(value);
            needsUpdate = true;
        } else if (name == "mirrorType" && mirrorType != Integer.parseInt(value)) {
            mirrorType = Integer.parseInt(value);
            needsUpdate = true;
        } else if (name == "markAlpha" && markAlpha != Integer.parseInt(value)) {
            markAlpha = Integer.parseInt(value);
            needsUpdate = true;
        } else if (name == "end" && needsUpdate && !markMode) {
            loadStickerBitmap();
        }
    }

    ///Free the bitmaps cached by resource id
    private void recycleBitmapsById() {
        if (bitmapCacheById != null && bitmapCacheById.size() > 0) {
            Iterator it = bitmapCacheById.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Bitmap value = (Bitmap) entry.getValue();
                if (value != null && !value.isRecycled()) {
                    value.recycle();
                }
                // Removal goes through the iterator, so the loop does not throw
                // ConcurrentModificationException and the map ends empty.
                it.remove();
            }
        }

    }

    /**
     * Same sweep as for the id cache: each bitmap not yet recycled is recycled and its entry
     * removed, leaving the map empty.
     */
    private void recycleBitmapsByPath() {
        if (bitmapCacheByPath != null && bitmapCacheByPath.size() > 0) {
            Iterator it = bitmapCacheByPath.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Bitmap value = (Bitmap) entry.getValue();
                if (value != null && !value.isRecycled()) {
                    value.recycle();
                }
                it.remove();
            }
        }
    }

    /**
     * Free the frame bitmaps of the shared gif cache
     */
    private void releaseGifCache() {
        // Locks gifCache the same way the inserts in getGifStickerByPath and updateGifSticker do.
        // Only frames with an index below frameCount are recycled, so a frameCount of 0 recycles
        // nothing, yet every entry is still removed.
        synchronized (gifCache) {
            if (gifCache != null && gifCache.size() > 0) {
                Iterator it = gifCache.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    GifInfo info = (GifInfo) entry.getValue();
                    if (info != null) {
                        ArrayList<GifFrame> frames = info.frames;
                        if (frames != null) {
                            int size = frames.size();
                            for (int i = 0; i < size; i++) {
                                if (i < info.frameCount) {
                                    Bitmap bm = frames.get(i).bitmap;
                                    if (bm != null && !bm.isRecycled()) {
                                        bm.recycle();
                                    }
                                }
                            }
                        }
                    }
                    it.remove();
                }
            }
        }
    }

    /**
     * The same frameCount-limited recycling for this instance's resource GIFs, done without a
     * lock.
     */
    private void releaseGifFrames() {
        if (gifFrameCache != null && gifFrameCache.size() > 0) {
            Iterator it = gifFrameCache.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                GifInfo info = (GifInfo) entry.getValue();
                if (info != null) {

                    ArrayList<GifFrame> frames = info.frames;
                    if (frames != null) {
                        int size = frames.size();
                        for (int i = 0; i < size; i++) {
                            if (i < info.frameCount) {
                                Bitmap bm = frames.get(i).bitmap;
                                if (bm != null && !bm.isRecycled()) {
                                    bm.recycle();
                                }
                            }
                        }
                    }
                }
                it.remove();
            }
        }
    }

    /**
     * Load stickers bitmap by the stickerPath or stickerResId
     */
    void loadStickerBitmap() {
        // A positive stickerResId takes precedence over stickerPath, even when both are set. GIF
        // resources return at once, since updateGifSticker supplies their frames.
        if (stickerResId > 0) {
            if (stickerType != null && stickerType.equals("gif")) return;
            if (bitmapCacheById != null) {
                // Example: id 7 with mirror 1 and alpha 50 gives the key "7_1_50".
                String key = stickerResId + "_" + mirrorType + "_" + markAlpha;
                if (bitmapCacheById.containsKey(key)) {
                    bitmap = (Bitmap) bitmapCacheById.get(key);
                } else {
                    boolean needRecycle = false;
                    String baseKey = stickerResId + "_0";
                    if (bitmapCacheById.containsKey(baseKey)) {
                        bitmap = (Bitmap) bitmapCacheById.get(baseKey);
                    } else {
                        bitmap = EnFileManager.getBitmapByRid(stickerResId);
                        needRecycle = true;
                    }

                    if (markAlpha != 100) {
                        bitmap = applyAlpha(bitmap, markAlpha);
                    }

                    if (mirrorType > 0) {
                        Matrix m = new Matrix();
                        switch (mirrorType) {
                            case 1: {//horizontal mirror
                                m.postScale(-1, 1);
                                break;
                            }
                            case 2: {//horizontal and vertical mirror
                                m.postScale(-1, -1);
                                break;
                            }
                            case 3: {//vertical mirror
                                m.postScale(1, -1);
                                break;
                            }
                        }
                        try {
                            Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
                            if (needRecycle) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                            bitmap = mirrored;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cached under the full key, so later loads with the same id, mirror and alpha
                    // do no work.
                    bitmapCacheById.put(key, bitmap);
                }
            }
        } else if (stickerPath != null) {
            if (bitmapCacheByPath != null) {
                // Example: "s.png" with mirror 1 and alpha 50 gives "s.png150"; the fallback key
                // adds a trailing "0".
                String key = stickerPath + mirrorType + markAlpha;
                Bitmap result;
                boolean cached = true;
                if (bitmapCacheByPath.containsKey(key)) {
                    result = (Bitmap) bitmapCacheByPath.get(key);
                } else {
                    boolean needRecycle = false;
                    if (bitmapCacheByPath.containsKey(key + "0")) {
                        result = (Bitmap) bitmapCacheByPath.get(key + "0");
                    } else {
                        needRecycle = true;
                        cached = false;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A mutable decode lets the edge pass below call setPixel on this bitmap.
                        options.inMutable = true;
                        result = EnFileManager.getBitmapByPath(stickerPath, options);
                        // A failed decode returns with bitmap unchanged and needsUpdate still set.
                        if (result == null || result.isRecycled())
                            return;

                        int w = result.getWidth();

                        // An odd width is squeezed to one pixel narrower, so 301 becomes 300 wide
                        // at the same height, and the original is recycled.
                        if (w % 2 != 0) {
                            int h = result.getHeight();
                            Bitmap bitmap2 = Bitmap.createScaledBitmap(result, w - 1, h, false);
                            if (!result.isRecycled()) {
                                result.recycle();
                            }
                            if (bitmap2 != null) {
                                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "StickerFx.DrawContent w:" + w + " h:" + h + " w2:" + bitmap2.getWidth() + " h2:" + bitmap2.getHeight());
                            }
                            result = bitmap2;
                        }
                    }

                    if (markAlpha != 100) {
                        result = applyAlpha(result, markAlpha);
                    }

                    if (mirrorType > 0) {
                        Matrix m = new Matrix();
                        switch (mirrorType) {
                            case 1: {//horizontal mirror
                                m.postScale(-1, 1);
                                break;
                            }
                            case 2: {//horizontal and vertical mirror
                                m.postScale(-1, -1);
                                break;
                            }
                            case 3: {//vertical mirror
                                m.postScale(1, -1);
                                break;
                            }
                        }
                        try {
                            Bitmap mirrored = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, false);
                            if (needRecycle) {
                                if (!result.isRecycled()) {
                                    result.recycle();
                                }
                            }
                            result = mirrored;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bitmapCacheByPath.put(key, result);
                }
                bitmap = result;

                // Logs the bitmap's size in bytes at four bytes per pixel.
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "", "STICKER-----BITMAP" + bitmap.getWidth() * bitmap.getHeight() * 4);

                // A hit on either key returns here; only a bitmap decoded during this call goes
                // through the edge pass.
                if (cached) return;

                // Soften the edges of a freshly loaded bitmap: clear the outer pixel ring, fade the next two rings
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                try {
                    int ma = 0;
                    // Top and bottom bands, one column per step: rows 0 and h-1 are cleared, rows
                    // 1 and h-2 get the lower fixed alpha 0x54, and rows 2 and h-3 get the higher
                    // 0xa8, each keeping its RGB. A write is skipped where the probed pixel is
                    // Color.TRANSPARENT.
                    for (int i = 0; i < w; i++) {
                        ma = bitmap.getPixel(i, 1);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(i, 0, 0x00000000);
                        }
                        ma = bitmap.getPixel(i, h - 1);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(i, h - 1, 0x00000000);
                        }

                        ma = bitmap.getPixel(i, 1);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(i, 1, (0x54000000 | (ma & 0x00ffffff)));
                        }
                        ma = bitmap.getPixel(i, h - 2);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(i, h - 2, (0x54000000 | (ma & 0x00ffffff)));
                        }

                        ma = bitmap.getPixel(i, 2);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(i, 2, (0xa8000000 | (ma & 0x00ffffff)));
                        }
                        ma = bitmap.getPixel(i, h - 3);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(i, h - 3, (0xa8000000 | (ma & 0x00ffffff)));
                        }
                    }
                    // The left and right bands start one row deeper at each depth, at rows 1, 2
                    // and 3, and stop the same distance from the bottom.
                    for (int i = 1; i < h - 1; i++) {
                        ma = bitmap.getPixel(0, i);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(0, i, 0x00000000);
                        }
                        ma = bitmap.getPixel(w - 1, i);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(w - 1, i, 0x00000000);
                        }
                    }

                    for (int i = 2; i < h - 2; i++) {
                        ma = bitmap.getPixel(1, i);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(1, i, (0x54000000 | (ma & 0x00ffffff)));
                        }
                        ma = bitmap.getPixel(w - 2, i);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(w - 2, i, (0x54000000 | (ma & 0x00ffffff)));
                        }
                    }

                    for (int i = 3; i < h - 3; i++) {
                        ma = bitmap.getPixel(2, i);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(2, i, (0xa8000000 | (ma & 0x00ffffff)));
                        }
                        ma = bitmap.getPixel(w - 3, i);
                        if (ma != Color.TRANSPARENT) {
                            bitmap.setPixel(w - 3, i, (0xa8000000 | (ma & 0x00ffffff)));
                        }
                    }
                } catch (IllegalStateException i) {
                    i.printStackTrace();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method is called when the effect needs to update the texture of the sticker.
     */
    void updateTexture(RenderParams renderParams) {
        if (needsUpdate) { // texture was marked as dirty
            Bitmap last = bitmap;

            // Read from the current bitmap before the upload; a null bitmap counts as not
            // premultiplied.
            premultiplied = (last != null ? last.isPremultiplied() : false);

            // On the first ready pass, a new TextureRenderer is built and run, and needsUpdate is
            // forced so the next frame uploads again. Later ready passes clear needsUpdate only
            // when loadBitmap reports success. A pass that is not ready uploads into the existing
            // texture and rearms initPending, so the next ready pass builds another renderer.
            if (renderParams != null && renderParams.ready) {
                if (initPending > 0) {
                    initPending = 0;
                    texture = new TextureRenderer();
                    texture.run();
                    texture.loadBitmap(bitmap, false);
                    needsUpdate = true; // load once more on the next frame
                } else {
                    needsUpdate = !texture.loadBitmap(bitmap, false);
                }
            } else {
                initPending = 1;
                needsUpdate = !texture.loadBitmap(bitmap, false);
            }
        }
    }

    /**
     * Puts the GIF frame for this.time into bitmap. Resource GIFs use this instance's
     * gifFrameCache, and path GIFs use the static gifCache. A miss starts a GifLoader, caches the
     * empty info and blocks up to 3 s in 10 ms polls until frames appear, decoding ends or the
     * pass is cancelled; that pass shows frame 0 if one arrived. A hit picks the frame by time, as
     * the APNG path does.
     */
    void updateGifSticker(RenderParams renderParams) {
        if (stickerType == null || !stickerType.equals("gif")) return;

        String cacheKey = null;
        HashMap cache = null;
        if (stickerResId > 0) {
            cacheKey = stickerResId + "_" + mirrorType;
            cache = gifFrameCache;
        } else if (stickerPath != null) {
            cacheKey = stickerPath + mirrorType + markAlpha;
            cache = gifCache;
        }

        // With neither a positive id nor a path there is no key, so the method returns without
        // setting needsUpdate.
        if (cacheKey == null) return;

        GifInfo info = null;
        boolean needWait = false;

        if (!cache.containsKey(cacheKey)) {
            needWait = true;

            info = new GifInfo();
            info.mirrorType = mirrorType;
            info.alpha = markAlpha;
            info.frames = new ArrayList(); // empty frames

            GifLoader loader = new GifLoader(ContextUtilKt.appContext, info);

            if (stickerResId > 0) {
                loader.loadResource(stickerResId);
            } else {
                loader.load(stickerPath);
            }

            synchronized (cache) { // adds the empty frames
                cache.put(cacheKey, info);
            }

            long startTime = System.currentTimeMillis();
            long timeout = 3000;
            while (info.frames.size() == 0 && !info.decoded) {
                if (timeout <= 10) // no result in 3 seconds, cancel call
                    break;

                try {
                    Thread.sleep(10); // wait for frames
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long currentTime = System.currentTimeMillis();
                timeout = 3000 - (currentTime - startTime);

                if (renderParams.cancelled) break;
            }
        } else { // get info from cache
            info = (GifInfo) cache.get(cacheKey);
        }

        if (!needWait) { // Get current frame bitmap
            // Mirror type and alpha are written back onto the cached info on every pass.
            info.mirrorType = mirrorType;
            info.alpha = markAlpha;
            ArrayList<GifFrame> frames = info.frames;
            // Example: three 40 ms frames with an info.duration of 120 at time 1.0 s give 1000 %
            // 120 = 40; the offset 40 is not greater, and 80 stops the loop at index 1. A duration
            // of 0 skips the modulo, so the last frame holds once time passes the end.
            int duration = (int) (time * 1000);
            if (info.duration != 0) {
                duration = duration % info.duration;
            }
            int offset = 0;
            int location = 0;
            // pick the frame whose display interval contains the current time
            for (int i = 0, n = frames.size(); i < n; i++) {
                offset += frames.get(i).duration;
                location = i;
                if (offset > duration) {
                    break;
                }
            }
            if (info.frames.size() > 0) {
                Bitmap tmp2 = info.frames.get(location).bitmap;
                // A frame whose bitmap is still null keeps the previous bitmap on screen.
                if (tmp2 != null) {
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "stickerFX tmp is not null~");
                    bitmap = tmp2;
                } else {
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "stickerFX tmp is null~");
                }
            }
        } else {
            if (info.frames.size() > 0) {
                Bitmap tmp2 = info.frames.get(0).bitmap;
                bitmap = tmp2;
            }
        }
        needsUpdate = true;
    }

}
