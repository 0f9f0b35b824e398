/*
 * Static helpers for Android bitmaps: encode a bitmap to PNG bytes, decode an image file
 * downsampled by width, copy a bitmap onto a new ARGB_8888 canvas, write a bitmap to a PNG file,
 * and render title or subtitle text into transparent PNG files. The two text renderers create an
 * output directory under the given base path and name each file by an MD5 of a key string. They
 * store the resulting path back on the entity they were given and release their own bitmaps and
 * stream in a finally block. The subtitle renderer shrinks its font until a StaticLayout fits the
 * target height and draws an optional outline pass beneath the fill pass. It can mirror the result
 * and records every written path in a list shared through TextManagerKt. saveDrawToSdCard recycles
 * the caller's bitmap, so that bitmap must not be drawn afterwards.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.TextManagerKt;
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory;

import app.common.DeviceUtil2;
import device.info.ScreenInfo;

import app.common.Md5Util;

import app.text.TextMeasure;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitMapUtils {

    /**
     * Returns null for a null bitmap, otherwise the PNG bytes; PNG is lossless, so the quality
     * value 100 has no effect on the output.
     */
    public static byte[] bitampToByteArray(Bitmap bitmap) {

        byte[] b = null;
        //创建一个字节数组输出流
        if (bitmap != null) {
            try {
                // The bytes are taken before close(), so b already holds the result even if
                // close() throws.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //设置位图的压缩格式，质量为100%，并放入字节数组输出流中
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                //将字节数组输出流转化为字节数组byte[]
                b = baos.toByteArray();
                //关闭字节数组输出流
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, the second decodes pixels with a
     * sample size derived from the width alone (height is never compared).
     */
    public static Bitmap decodeBitmapDrawMaterial(String filePath, int maxBitmapSize) {
        //获取到这个图片的原始宽度和高度
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        EnjoyBitmapFactory.decodeFile(filePath, options);

        float scale = (float) options.outWidth / (float) maxBitmapSize;
        // Example: width 3000 and maxBitmapSize 1024 give 2.93, rounded up to 3; width 800 gives
        // 0.78 and then 1, so no sampling is set.
        int i = (int) Math.ceil(scale);
        if (i > 1) {
            options.inSampleSize = i;
        }

        // Without resetting this flag the second decode would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;

        Bitmap bitmap = EnjoyBitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    /**
     * 复制bitmap
     */
    public static Bitmap duplicateBitmap(Bitmap bitmap) {
        // Null or recycled input yields null instead of an exception from getWidth().
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The copy is always ARGB_8888, whatever config the source had.
        Bitmap dupBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (dupBitmap != null) {
            Canvas canvas = new Canvas(dupBitmap);
            Rect rect = new Rect(0, 0, w, h);
            // Identical source and destination rects draw the pixels 1:1, without scaling.
            canvas.drawBitmap(bitmap, rect, rect, null);
        }
        return dupBitmap;
    }

    /**
     * 复制bitmap 到指定大小的画布，超出画布的宽度或高度会被缩小到画布尺寸
     */
    public static Bitmap duplicateBitmap(Bitmap bitmap, int viewWidth, int viewHeight) {
        // The whole source rect is always drawn; only the destination rect is clamped, so an
        // oversized side is squeezed, not cropped.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap dupBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        if (dupBitmap != null) {
            Canvas canvas = new Canvas(dupBitmap);
            Rect rect = new Rect();
            Rect rect2 = new Rect(0, 0, w, h);
            // Example: a 200x100 bitmap on a 150x150 canvas gets destination (0,0,150,100), so its
            // full width is compressed into 150 pixels and its height is unchanged; canvas area
            // outside the rect is not drawn.
            if (w <= viewWidth && h <= viewHeight) {
                rect.set(rect2);
            } else if (h > viewHeight && w <= viewWidth) {
                rect.set(0, 0, w, viewHeight);
            } else if (h <= viewHeight && w > viewWidth) {
                rect.set(0, 0, viewWidth, h);
            } else if (h > viewHeight && w > viewWidth) {
                rect.set(0, 0, viewWidth, viewHeight);
            }
            canvas.drawBitmap(bitmap, rect2, rect, null);
        }
        return dupBitmap;
    }

    /**
     * 将绘制后的图片保存到sd卡中
     *
     * @param path   路径
     * @param bitmap 图片Bitmap
     */
    public static void saveDrawToSdCard(String path, Bitmap bitmap) {
        // Nothing happens, and nothing is recycled, when the bitmap or path is null or the path is
        // empty.
        if (bitmap != null && path != null && !path.equalsIgnoreCase("")) {
            BufferedOutputStream bos = null;
            File f = null;
            try {
                f = new File(path);
                // FileOutputStream truncates an existing file; a missing parent directory raises
                // FileNotFoundException, which is only printed.
                bos = new BufferedOutputStream(new FileOutputStream(f));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 回收bitmap空间
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

        }
    }

    /**
     * Renders the theme title once and reuses the file on later calls: the key combines effect
     * path, app version and title, so a new app version or title yields a new file. An empty title
     * sets textPath to an empty string; any exception, including a null entity, returns false and
     * leaves textPath unchanged.
     */
    public static boolean getThemeClipBitMap(String title_path, FxThemeU3DEffectEntity fx_theme_info) {
        Bitmap textBitmap = null;
        FileOutputStream fileOutputStream = null;
        String textPath = "";
        try {
            if (!TextUtils.isEmpty(fx_theme_info.textTitle)) {

                String dirPath = title_path + EnFileManager.U3D_TEXT_PIC_PATH;
                FileUtil.mkdirs(dirPath);


                //初始化需要生成的Bitmap图片名称
                String versionName = DeviceUtil2.getVersionName(ContextUtilKt.appContext);
                String pathKey = fx_theme_info.u3dEffectPath + versionName + fx_theme_info.textTitle + "B";
                String textName = Md5Util.md5(pathKey) + ".png";
                textPath = dirPath + textName;
                if (!FileUtil.isExistFile(textPath)) {
                    float textSize = 50.0f;

                    // Index 1 of the measured result becomes the bitmap height and the width is
                    // that height divided by textWhRatio, e.g. 60 / 0.25 gives 240.
                    int widths[] = TextMeasure.measureText(fx_theme_info.textTitle, textSize, null);
                    int textWidth = Math.round(widths[1] / fx_theme_info.textWhRatio);
                    int textHeight = (int) widths[1];

                    textBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
                    Canvas resizeCanvas = new Canvas(textBitmap);
                    resizeCanvas.drawColor(Color.TRANSPARENT);

                    Paint pt = new Paint();
                    pt.setStyle(Style.FILL);
                    pt.setColor(fx_theme_info.textColor);
                    // Center alignment makes the x passed to drawText the horizontal midpoint of
                    // the text.
                    pt.setTextSize(50.0f);
                    pt.setTextAlign(Align.CENTER);
                    pt.setAntiAlias(true);
                    Typeface typeFace = Typeface.createFromAsset(ContextUtilKt.appContext.getAssets(), "font/Roboto-Black.ttf");
                    pt.setTypeface(typeFace);

                    // The baseline sits 15 pixels below the vertical middle of the bitmap.
                    resizeCanvas.drawText(fx_theme_info.textTitle, textWidth / 2, textHeight / 2 + 15, pt);

                    // Stream closing and bitmap recycling happen in the finally block, which runs
                    // for both the success and failure returns.
                    fileOutputStream = new FileOutputStream(textPath);
                    textBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }

                fx_theme_info.textPath = textPath;

            } else {
                fx_theme_info.textPath = textPath;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (textBitmap != null && !textBitmap.isRecycled()) {
                    textBitmap.recycle();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    //动态生成字幕文本位图并保存为png
    public static boolean getSubtitleStyleTextBitMap(TextEntity fx_text_entity, int screenWidth, String title_path) {
        // Returns true both after rendering and when the title is empty; in the empty case no file
        // is written and subtitleTextPath is left as it was. Any exception returns false.
        Bitmap textBitmap = null;
        Bitmap temptextBitmap = null;
        FileOutputStream fileOutputStream = null;
        String textPath = "";

        try {
            if (!TextUtils.isEmpty(fx_text_entity.title)) {
                String dirPath = title_path + EnFileManager.U3D_TEXT_PIC_PATH;
                FileUtil.mkdirs(dirPath);
                //初始化需要生成的Bitmap图片名称
                try {
                    // The screenWidth argument is only a fallback: it is replaced by the device
                    // width whenever that lookup succeeds.
                    screenWidth = ScreenInfo.INSTANCE.getScreenWidth(ContextUtilKt.appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The current time is part of the key, so every call writes a new file name and
                // nothing is reused, unlike the theme title cache.
                String pathKey = fx_text_entity.subtitleU3dPath + System.currentTimeMillis()
                        + fx_text_entity.font_type + fx_text_entity.title + fx_text_entity.color + screenWidth + DeviceUtil2.getLocaleTag().startsWith("ar-");
                String textName = Md5Util.md5(pathKey) + ".png";
                textPath = dirPath + textName;

                //使用样式中，文本的最大宽度和最大高度
                String[] tempTextStr = fx_text_entity.title.split("\n");
                float textSize = 60.0f;


                //按照屏幕宽度进行放大
                if (screenWidth >= 2048) {
                    textSize = 60.0f * 5;
                } else if (screenWidth >= 1440) {
                    textSize = 200.0f;
                } else if (screenWidth >= 1080) {
                    textSize = 30.0f * 4;
                } else {
                    if (tempTextStr.length > 2 || fx_text_entity.title.length() > 20) {
                        textSize = 60.0f / 2;
                    }
                }
                //按照屏幕宽度进行放大计算
                float scale = (screenWidth * fx_text_entity.subtitleInitScale) / fx_text_entity.subtitleTextWidth;
                // Zero means the initial scale was never recorded; the first call stores the
                // current subtitleScale, making the size ratio 1 then, and later calls measure
                // growth against it.
                if (fx_text_entity.subtitleScale_init_new == 0f) {
                    fx_text_entity.subtitleScale_init_new = fx_text_entity.subtitleScale;
                }
                fx_text_entity.subtitleScale_size_new = fx_text_entity.subtitleScale / fx_text_entity.subtitleScale_init_new;
                // Example: width 540 and height 120 at scale 1 with subtitleScale doubled since
                // the first call give a 1080x240 bitmap.
                float textWidth = fx_text_entity.subtitleTextWidth * scale * fx_text_entity.subtitleScale_size_new;
                float textHeight = fx_text_entity.subtitleTextHeight * scale * fx_text_entity.subtitleScale_size_new;

                // If either side rounds to 0, createBitmap throws IllegalArgumentException, which
                // is caught and returns false.
                int textWidthInt = Math.round(textWidth);
                int textHeightInt = Math.round(textHeight);
                //得到文本的Bitmap位图
                textBitmap = Bitmap.createBitmap(textWidthInt, textHeightInt, Bitmap.Config.ARGB_8888);
                Canvas resizeCanvas = new Canvas(textBitmap);

                //设置文本背景位透明
                resizeCanvas.drawColor(Color.TRANSPARENT);

                TextPaint pt = new TextPaint();
                //设置填充样式
                pt.setStyle(Style.FILL);
                //字体颜色
                pt.setColor(fx_text_entity.color);
                //设置抗锯齿
                pt.setAntiAlias(true);
                if (fx_text_entity.font_type != null) {
                    pt.setTypeface(EnVideoEditor.fontTypeFaceMap.get(fx_text_entity.font_type));
                }
                if (fx_text_entity.isBold) {
                    pt.setFakeBoldText(true);
                }
                //文本排版宽度
                int layoutWidth = textWidthInt;
                //是否倾斜
                if (fx_text_entity.isSkew) {
                    // A negative skew slants glyphs to the right; the layout width is cut by the
                    // width of "h", measured with the paint's size at this point, to leave room
                    // for the slant.
                    pt.setTextSkewX(-0.25f);
                    Rect rect_skew = new Rect();
                    pt.getTextBounds("h", 0, 1, rect_skew);
                    layoutWidth -= rect_skew.width();
                }
                //阴影
                if (fx_text_entity.isShadow) {
                    float shadowRatio = 3.0f;
                    // The shadow radius follows the size before scaling, e.g. 120 / 50 * 3 gives
                    // 7.2.
                    float textShadowPercent = textSize / 50;
                    pt.setShadowLayer(shadowRatio * textShadowPercent, 0f, 0f, Color.parseColor("#7f000000"));
                }


                //设置字体透明度
                pt.setAlpha(fx_text_entity.textAlpha);
                //设置字体居中
                Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
                // 1 means left and 3 means right, anything else stays centered; for locales
                // starting with "ar-" the two are swapped, since ALIGN_NORMAL follows the
                // paragraph direction.
                switch (fx_text_entity.subtitleTextAlign) {
                    case 1:
                        //左对齐
                        if (!DeviceUtil2.getLocaleTag().startsWith("ar-")) {
                            alignment = Layout.Alignment.ALIGN_NORMAL;
                        } else {
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                            // When no skew reduction was applied, half of the "h" width is trimmed
                            // from the layout width for edge-aligned text.
                            if (textWidthInt == layoutWidth) {
                                Rect rect_skew = new Rect();
                                pt.getTextBounds("h", 0, 1, rect_skew);
                                layoutWidth -= rect_skew.width() / 2;
                            }
                        }
                        break;
                    case 2:

                        break;
                    case 3:
                        //右对齐
                        if (!DeviceUtil2.getLocaleTag().startsWith("ar-")) {
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                            if (textWidthInt == layoutWidth) {
                                Rect rect_skew = new Rect();
                                pt.getTextBounds("h", 0, 1, rect_skew);
                                layoutWidth -= rect_skew.width() / 2;
                            }
                        } else {
                            alignment = Layout.Alignment.ALIGN_NORMAL;
                        }
                        break;
                }

                //字体大小按缩放比例调整
                textSize = textSize * fx_text_entity.subtitleScale_size_new;

                //描边大小
                float outline_width = fx_text_entity.outline_width;
                outline_width = outline_width * fx_text_entity.subtitleScale_size_new;

                // The outline is drawn first as a filled-and-stroked layout, so the fill pass
                // drawn later sits on top of it.
                if (fx_text_entity.outline_width > 0) {
                    StaticLayout layout;
                    Rect rect;
                    float outline_padding = outline_width;
                    rect = new Rect();
                    pt.getTextBounds("h", 0, 1, rect);
                    // The outline width is read as a percentage of 24: 20 gives 83, above 75, so
                    // four "h" widths; 12 gives exactly 50, which falls to two widths.
                    int outlineProgress = Math.round(fx_text_entity.outline_width / 24.0f * 100.0f);
                    if (outlineProgress > 75) {
                        outline_padding = rect.width() * 4;
                    } else if (outlineProgress > 50) {
                        outline_padding = rect.width() * 3;
                    } else {
                        outline_padding = rect.width() * 2;
                    }
                    outline_padding = outline_padding * fx_text_entity.subtitleScale_size_new;
                    int outline_padding_int = (int) outline_padding;
                    // The padding is removed from both sides, leaving the outline stroke room
                    // inside the bitmap.
                    layoutWidth -= outline_padding_int * 2;
                    // Shrinks the font by 1 while it is 6 or more and by 0.1 below that, until the
                    // layout height fits or the size reaches 0.1; the size left here is where the
                    // fill loop starts, so both passes normally end at the same size.
                    while (true) {
                        pt.setTextSize(textSize);
                        //设置填充样式
                        pt.setStyle(Style.FILL_AND_STROKE);
                        //设置描边大小
                        pt.setStrokeWidth(outline_width);
                        //描边颜色
                        pt.setColor(fx_text_entity.outline_color);
                        //设置字体透明度
                        pt.setAlpha(fx_text_entity.textAlpha);
                        layout = new StaticLayout(fx_text_entity.title,
                                pt,
                                layoutWidth,
                                alignment, 1, 0, false);
                        int textHeightSettings = layout.getHeight();
                        if (textHeightSettings <= textHeightInt || textSize <= 0.1f) {
                            break;
                        } else {
                            if (textSize < 6f) {
                                textSize -= 0.1f;
                            } else {
                                textSize -= 1.0f;
                            }
                        }
                    }
                    int textHeightSettings = layout.getHeight();
                    // Centers vertically, e.g. a 200-pixel layout in 240 pixels shifts down 20;
                    // abs() also gives a positive shift when text at the minimum size still
                    // overflows.
                    float height_paddingSize = Math.abs(textHeightSettings - textHeightInt) / 2.0f;
                    resizeCanvas.translate(0, height_paddingSize);
                    // Clear bits 0 removes nothing; anti-aliasing and bitmap filtering are added
                    // to every later draw.
                    resizeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    // These translations are never restored, so the fill pass below inherits both
                    // offsets.
                    resizeCanvas.translate(outline_padding_int, 0);
                    layout.draw(resizeCanvas);
                }
                StaticLayout layout;
                // Same fitting rule as the outline loop, but with plain fill, zero stroke and the
                // text color.
                while (true) {
                    pt.setTextSize(textSize);
                    //设置填充样式
                    pt.setStyle(Style.FILL);
                    //设置描边大小
                    pt.setStrokeWidth(0);
                    //字体颜色
                    pt.setColor(fx_text_entity.color);
                    //设置字体透明度
                    pt.setAlpha(fx_text_entity.textAlpha);
                    layout = new StaticLayout(fx_text_entity.title,
                            pt,
                            layoutWidth,
                            alignment, 1, 0, false);
                    int textHeightSettings = layout.getHeight();
                    if (textHeightSettings <= textHeightInt || textSize <= 0.1f) {
                        break;
                    } else {
                        if (textSize < 6f) {
                            textSize -= 0.1f;
                        } else {
                            textSize -= 1.0f;
                        }
                    }
                }

                int textHeightSettings = layout.getHeight();
                float height_paddingSize = Math.abs(textHeightSettings - textHeightInt) / 2.0f;

                // The vertical centering is skipped after an outline pass because the canvas is
                // already shifted.
                resizeCanvas.translate(0, fx_text_entity.outline_width > 0 ? 0 : height_paddingSize);
                resizeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                layout.draw(resizeCanvas);

                // The file is created before mirroring so a single stream serves either branch.
                fileOutputStream = new FileOutputStream(textPath);

                // Values 1 to 3 pick a flip; another positive value keeps an identity matrix but
                // still copies the bitmap.
                if (fx_text_entity.mirrorType > 0) {
                    Matrix m = new Matrix();
                    switch (fx_text_entity.mirrorType) {
                        case 1:
                            m.postScale(-1, 1);   //镜像水平翻转
                            break;
                        case 2:
                            m.postScale(-1, -1);   //镜像水平垂直翻转
                            break;
                        case 3:
                            m.postScale(1, -1);   //镜像垂直翻转
                            break;
                    }
                    if (textBitmap.isRecycled()) {
                        // A return inside try still runs the finally block, which closes the
                        // stream.
                        return false;
                    }
                    // createBitmap places the transformed result at the origin of a new bitmap, so
                    // the flip does not move content out of frame.
                    temptextBitmap = Bitmap.createBitmap(textBitmap, 0, 0, textWidthInt, textHeightInt, m, false);
                    temptextBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } else {
                    textBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                // The path is added to the shared list on each call, and since names are unique
                // per call the list gains one entry per render.
                fx_text_entity.subtitleTextPath = textPath;
                //记录本地保存的图片
                TextManagerKt.getTextPicAddList().add(fx_text_entity.subtitleTextPath);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both bitmaps are recycled here, so after this method only the PNG file holds the
            // rendered text.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (textBitmap != null && !textBitmap.isRecycled()) {
                    textBitmap.recycle();
                }
                if (temptextBitmap != null && !temptextBitmap.isRecycled()) {
                    temptextBitmap.recycle();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
