/*
 * A horizontal video trim bar: it tiles ten thumbnail frames along an axis, masks the area outside
 * a selected range, and draws two draggable handles around that range, or a playhead inside it
 * when trim mode is off. The range is stored as pixel positions (minPos, maxPos) and turned into
 * 0..1 fractions by getMinValue/getMaxValue for SeekBarListener callbacks. Axis geometry and
 * thumbnail size are computed on the first window focus, and setRange values are mapped onto that
 * geometry. loadVideo reads videoPath on a background thread, puts one frame in every slot, then
 * starts three thread chains that share a counter and replace slots with later frames, sending
 * message 10 to the caller's Handler for each one. The retriever is released by whichever chain
 * finishes last.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.common.Logger;
import app.common.FileProviderHelper;

import resid.ColorRes;
import app.resid.DrawableRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrimToolSeekBar extends View {
    private final Paint paint = new Paint();
    /**
     * The handle and playhead bitmaps are decoded once per view; handleWidth and the derived
     * padding below are taken from the left handle's pixel width.
     */
    private final Bitmap leftHandleBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.LEFT_HANDLE);
    private final Bitmap rightHandleBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.RIGHT_HANDLE);
    private final Bitmap playheadBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.PLAYHEAD);
    private RectF axisRect = new RectF();
    /**
     * Top edge of the frame strip, set in init to 5dp; it is static, so every instance shares the
     * value last written.
     */
    private static float axisTop;
    /**
     * Multiplied by displayMetrics.density wherever the playhead rectangle is built.
     */
    private float playheadWidth = 3f; // dp

    private final float handleWidth = leftHandleBitmap.getWidth();
    private final float halfHandleWidth = 0.5f * handleWidth;
    /**
     * Inset of the axis from the view edge, so a handle centred on an axis end still fits inside
     * the view.
     */
    private final float handlePadding = handleWidth * 0.8f;
    private int frameTint = Color.WHITE;
    private int backgroundColor = Color.WHITE;
    private int activeColor = Color.WHITE;
    private int highlightColor = Color.WHITE;
    /**
     * Raw range passed to setRange; totalRange is the denominator when startValue/endValue are
     * mapped to pixels.
     */
    private int totalRange;
    private int startValue;
    private int endValue;
    /**
     * Pixel x positions of the left and right handle centres, in the same coordinate space as
     * axisLeft/axisRight.
     */
    private float minPos;
    private float maxPos;

    private int maxFrames = 30;
    private float leftMargin = 0;
    private int centerY;

    /**
     * In pixels; moves smaller than this are ignored, and it is the smallest gap kept between the
     * handles when one is pressed.
     */
    private final float minGap = 0.1F;
    private float lastTouchX;

    private float viewWidth;
    private DisplayMetrics displayMetrics;
    /**
     * 0 while the left handle is pressed, 1 for the right, -1 otherwise; passed unchanged to
     * onRangeChanged.
     */
    private int pressedIndex = -1;
    private Handle pressedHandle;
    private float bottomY;
    private float axisLeft = 0;
    private float axisRight = 0;
    private float progress = 0.0F;
    private boolean trimMode = true;
    private MediaMetadataRetriever retriever = null;
    private String videoPath = null;
    private int duration = 0;
    private int frameInterval = 0;
    /**
     * Ten slots after loadVideo, one per thumbnail tile, read by onDraw on the UI thread and
     * written by the loader threads.
     */
    private List<Bitmap> frames = null;
    private Bitmap firstFrame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private Handler handler;
    private boolean frameLoaded = false;
    /**
     * Shared by the three loader chains through the synchronized getBitmapIndex, so each slot
     * index is handed out once.
     */
    private int bitmapCounter = 0;
    /**
     * Each flag is set when its chain gets an index of 10 or more; the retriever is released only
     * once all three are set.
     */
    private boolean firstPassDone = false;
    private boolean secondPassDone = false;
    private boolean thirdPassDone = false;

    public TrimToolSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void drawHandle(float x, boolean pressed, final Canvas canvas, Handle handle) {

        // The pressed flag does not change how a handle is drawn; only the bitmap choice depends
        // on which handle it is.
        Bitmap handleBitmap = (handle == Handle.LEFT) ? leftHandleBitmap : rightHandleBitmap;

        Rect srcRect = new Rect(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
        // The handle is centred on x and spans from one pixel above the strip top to one pixel
        // below bottomY, covering the highlight lines.
        RectF destRect = new RectF(x - halfHandleWidth,
                axisTop + 0.0f - 1,
                x + halfHandleWidth,
                bottomY + 1);

        canvas.drawBitmap(handleBitmap, srcRect, destRect, null);
    }

    private Handle getTouchedHandle(float x) {

        // Each handle accepts touches within two handle widths on either side of its centre, so
        // the two zones can overlap when the handles are close.
        float touchTolerance = handleWidth * 2;

        // 不处于trim模式，不允许有触控事件
        if (!trimMode) {
            return null;
        }
        Handle handle = null;
        // In the leftmost sixth of the view the right handle is tested first, so when both handles
        // sit near the left edge the right one can still be dragged away. Elsewhere the left
        // handle wins, so it can be pulled off a right handle near the right edge. onDraw draws
        // handles in the matching order.
        if (x <= (viewWidth / 6.0F)) {
            if (x > maxPos - touchTolerance && x < maxPos + touchTolerance) {
                handle = Handle.RIGHT;
            } else if (x > minPos - touchTolerance && x < minPos + touchTolerance) {
                handle = Handle.LEFT;
            }
        } else {
            if (x > minPos - touchTolerance && x < minPos + touchTolerance) {
                handle = Handle.LEFT;
            } else if (x > maxPos - touchTolerance && x < maxPos + touchTolerance) {
                handle = Handle.RIGHT;
            }
        }
        return handle;
    }

    /**
     * Runs one slot per thread and then starts a new thread for the next index, so the three
     * passes fill slots 1..9 together. A pass stops when a slot index is 10 or more, when no frame
     * is returned, when the frame already fits within frameWidth x frameHeight, or when an
     * exception is caught.
     */
    private void loadFramesPass1() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    try {
                        // The query time is the middle of the slot's interval, in microseconds as
                        // getFrameAtTime expects. Example: frameInterval 2,000,000 and index 3
                        // give 6,000,000 + 1,000,000 = 7,000,000.
                        long queryTime = (long) (frameInterval * 1.0 * index);
                        queryTime = (long) (queryTime + (1.0 * frameInterval * 0.5));
                        Bitmap bitmap = retriever.getFrameAtTime(queryTime);
                        if (null != bitmap) {
                            int swidth = bitmap.getWidth();
                            int sheight = bitmap.getHeight();
                            int x;
                            int y;
                            // 图片太大，居中截取，
                            // 居中截取的起始位置点为XY 截取的宽度为frameWidth x frameHeight
                            if (frameWidth >= swidth && frameHeight >= sheight) {

                            } else {

                                // 按比例放大缩小   避免截取过小
                                float sx = frameHeight * 1.0f / sheight;
                                float dx = frameWidth * 1.0f / swidth;
                                // Scaling by the larger ratio makes both sides at least as large
                                // as the target, so the centred crop below always fits. Example:
                                // 1280x720 into 92x60 gives max(0.0833, 0.0719) = 0.0833, a bitmap
                                // of about 107x60, then a crop from x=(107-92)/2=7, y=0.
                                float scaled = Math.max(sx, dx);

                                Matrix matrix = new Matrix();
                                matrix.postScale(scaled, scaled);
                                Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, swidth, sheight, matrix, true);

                                swidth = temp.getWidth();
                                sheight = temp.getHeight();

                                // After the scale one side matches the target exactly, so only the
                                // other side needs centring: width when it overflows, otherwise
                                // height.
                                if (swidth != frameWidth) {
                                    x = (swidth - frameWidth) / 2;
                                    y = 0;
                                } else {
                                    y = (sheight - frameHeight) / 2;
                                    x = 0;
                                }

                                Bitmap map = Bitmap.createBitmap(temp, x, y, frameWidth, frameHeight);

                                frames.set(index, map);
                                // Message 10 tells the caller's Handler that a slot changed; the
                                // view does not redraw itself here.
                                handler.sendEmptyMessage(10);
                                loadFramesPass1();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    firstPassDone = true;
                    // Whichever pass finishes last releases the shared retriever and clears it, so
                    // this pass does not reuse it afterwards.
                    if (null != retriever && secondPassDone && thirdPassDone) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        retriever = null;
                    }
                }
            }
        }).start();

    }

    /**
     * Same work as loadFramesPass1, running as a second chain that takes its indices from the same
     * counter.
     */
    private void loadFramesPass2() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    try {
                        long queryTime = (long) (frameInterval * 1.0 * index);
                        queryTime = (long) (queryTime + (1.0 * frameInterval * 0.5));
                        Bitmap bitmap = retriever.getFrameAtTime(queryTime);
                        if (null != bitmap) {
                            int swidth = bitmap.getWidth();
                            int sheight = bitmap.getHeight();
                            int x;
                            int y;
                            // 图片太大，居中截取，
                            // 居中截取的起始位置点为XY 截取的宽度为frameWidth x frameHeight
                            if (frameWidth >= swidth && frameHeight >= sheight) {

                            } else {

                                // 按比例放大缩小   避免截取过小
                                float sx = frameHeight * 1.0f / sheight;
                                float dx = frameWidth * 1.0f / swidth;
                                float scaled = Math.max(sx, dx);

                                Matrix matrix = new Matrix();
                                matrix.postScale(scaled, scaled);
                                Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, swidth, sheight, matrix, true);

                                swidth = temp.getWidth();
                                sheight = temp.getHeight();

                                if (swidth != frameWidth) {
                                    x = (swidth - frameWidth) / 2;
                                    y = 0;
                                } else {
                                    y = (sheight - frameHeight) / 2;
                                    x = 0;
                                }

                                Bitmap map = Bitmap.createBitmap(temp, x, y, frameWidth, frameHeight);

                                frames.set(index, map);
                                handler.sendEmptyMessage(10);
                                loadFramesPass2();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Here a failed release is rethrown as RuntimeException, while loadFramesPass1
                    // only prints it.
                    secondPassDone = true;
                    if (null != retriever && firstPassDone && thirdPassDone) {
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        retriever = null;
                    }

                }
            }
        }).start();

    }

    /**
     * Same work as loadFramesPass1, running as a third chain that takes its indices from the same
     * counter.
     */
    private void loadFramesPass3() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    try {
                        long queryTime = (long) (frameInterval * 1.0 * index);
                        queryTime = (long) (queryTime + (1.0 * frameInterval * 0.5));
                        Bitmap bitmap = retriever.getFrameAtTime(queryTime);
                        if (null != bitmap) {
                            int swidth = bitmap.getWidth();
                            int sheight = bitmap.getHeight();
                            int x;
                            int y;
                            // 图片太大，居中截取，
                            // 居中截取的起始位置点为XY 截取的宽度为frameWidth x frameHeight
                            if (frameWidth >= swidth && frameHeight >= sheight) {

                            } else {

                                // 按比例放大缩小   避免截取过小
                                float sx = frameHeight * 1.0f / sheight;
                                float dx = frameWidth * 1.0f / swidth;
                                float scaled = Math.max(sx, dx);

                                Matrix matrix = new Matrix();
                                matrix.postScale(scaled, scaled);
                                Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, swidth, sheight, matrix, true);

                                swidth = temp.getWidth();
                                sheight = temp.getHeight();

                                if (swidth != frameWidth) {
                                    x = (swidth - frameWidth) / 2;
                                    y = 0;
                                } else {
                                    y = (sheight - frameHeight) / 2;
                                    x = 0;
                                }

                                Bitmap map = Bitmap.createBitmap(temp, x, y, frameWidth, frameHeight);

                                frames.set(index, map);
                                handler.sendEmptyMessage(10);
                                loadFramesPass3();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    thirdPassDone = true;
                    if (null != retriever && firstPassDone && secondPassDone) {
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        retriever = null;
                    }
                }
            }
        }).start();

    }

    /**
     * Opens the shared retriever for videoPath and returns one frame from the middle of the first
     * interval, cropped to frameWidth x frameHeight. The index argument does not affect which
     * frame is read. Any exception returns null.
     */
    private Bitmap extractFrame(int index) {
        Bitmap firstFrame = null;
        Bitmap scaledResizedBitmap = null;
        Bitmap croppedBitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            Uri uri = FileProviderHelper.INSTANCE.getUriForPath(VideoEditorApplication.getInstance(), videoPath);
            retriever.setDataSource(VideoEditorApplication.getInstance(), uri);
            // Half of frameInterval is the centre of slot 0, in microseconds.
            long queryTime = (long) (frameInterval * 0.5);
            firstFrame = retriever.getFrameAtTime(queryTime);
            if (null == firstFrame) {
                // 使用Glide加载视频单帧失败情况下重试方案
                firstFrame = Glide.with(VideoEditorApplication.getInstance()).asBitmap().load(videoPath).submit(frameWidth, frameHeight).get();
            }

            if (null == firstFrame) {
                // Second fallback: a fixed 120x120 request with a 6000 ms timeout, used only if
                // the first fallback also returned null.
                firstFrame = Glide.with(VideoEditorApplication.getInstance()).asBitmap().timeout(6000).load(videoPath).submit(120, 120).get();
            }


            if (null != firstFrame) {
                int swidth = firstFrame.getWidth();
                int sheight = firstFrame.getHeight();
                int x;
                int y;
                // 图片太大，居中截取，
                // 居中截取的起始位置点为XY 截取的宽度为frameWidth x frameHeight
                if (frameWidth >= swidth && frameHeight >= sheight) {
                    // A frame no larger than the tile is used as is; it is then both the source
                    // and the result, so the recycle checks below keep it.
                    croppedBitmap = firstFrame;
                } else {
                    // 按比例放大缩小   避免截取过小
                    float sx = frameHeight * 1.0f / sheight;
                    float dx = frameWidth * 1.0f / swidth;
                    float scaled = Math.max(sx, dx);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaled, scaled);
                    scaledResizedBitmap = Bitmap.createBitmap(firstFrame, 0, 0, swidth, sheight, matrix, true);
                    swidth = scaledResizedBitmap.getWidth();
                    sheight = scaledResizedBitmap.getHeight();
                    if (swidth != frameWidth) {
                        x = (swidth - frameWidth) / 2;
                        y = 0;
                    } else {
                        y = (sheight - frameHeight) / 2;
                        x = 0;
                    }
                    croppedBitmap = Bitmap.createBitmap(scaledResizedBitmap, x, y, frameWidth, frameHeight);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Intermediate bitmaps are recycled only when they are not the returned bitmap; recycling
        // the returned one would make onDraw draw a recycled bitmap.
        if (scaledResizedBitmap != null && !scaledResizedBitmap.isRecycled()
                && scaledResizedBitmap != firstFrame) {
            scaledResizedBitmap.recycle();
        }

        if (firstFrame != null && !firstFrame.isRecycled() && firstFrame != croppedBitmap) {
            firstFrame.recycle();
        }
        return croppedBitmap;
    }

    private void init(final Context context) {
        // Display metrics are kept for dp conversions and for the screen width that
        // onWindowFocusChanged uses to place the axis.
        displayMetrics = context.getResources().getDisplayMetrics();

        axisTop = 5 * displayMetrics.density;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * displayMetrics.density);
        activeColor = getResources().getColor(ColorRes.ACTIVE);
        backgroundColor = getResources().getColor(ColorRes.BACKGROUND);
        highlightColor = getResources().getColor(ColorRes.HIGHLIGHT);
        paint.setColor(activeColor);
    }

    /**
     * Recycles every distinct frame bitmap; slots that still share the first frame are the same
     * object, and the isRecycled check skips it after its first recycle. The list is not cleared,
     * so onDraw would still try to draw these bitmaps.
     */
    public void recycleFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                if (frame != null && !frame.isRecycled()) {
                    frame.recycle();
                }
            }
        }
    }

    /**
     * 初始化时调用
     */

    public void setRange(int minValue, int maxValue, int totalValue) {
        startValue = minValue;
        endValue = maxValue;
        totalRange = totalValue;

        if (viewWidth != 0) {
            if (startValue == 0) {
                minPos = axisLeft;
            } else {
                minPos = axisLeft + (viewWidth - 2 * handlePadding) * ((1.0f * minValue) / (1.0f * totalValue));
            }
            if (endValue == 0) {
                maxPos = axisRight;
            } else {
                maxPos = axisLeft + +(viewWidth - 2 * handlePadding) * ((1.0f * maxValue) / (1.0f * totalValue));
            }
            invalidate();
        }
    }

    /**
     * Needs videoPath already set and frameWidth/frameHeight already computed by
     * onWindowFocusChanged, since the crop uses them. duration * 1000 / 10 splits the length into
     * ten equal intervals in microseconds, which treats duration as milliseconds. Example: 20000
     * gives 2,000,000.
     */
    public void loadVideo(int duration, Handler handler) {

        this.duration = duration;
        this.handler = handler;
        this.frameInterval = (int) (duration * 1000L / 10);

        this.frames = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                firstFrame = extractFrame(0);
                // Filling the list and starting the passes is posted to the UI thread, so onDraw
                // never sees the list while it grows. All ten slots start with the same
                // first-frame bitmap as a placeholder.
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 10; i++) {
                            frames.add(firstFrame);
                        }
                        loadFramesPass1();
                        loadFramesPass2();
                        loadFramesPass3();
                    }
                });

            }
        }).start();
    }

    /**
     * Pre-increment, so the first index handed out is 1 and slot 0 keeps the first frame from
     * extractFrame.
     */
    public synchronized int getBitmapIndex() {
        return ++bitmapCounter;
    }

    // min 0.00f  max 1.00f
    public float getMaxValue() {
        // axisLeft equals handlePadding + leftMargin, so this is (maxPos - axisLeft) / span.
        // Example: axisLeft 80, span 920, maxPos 1000 gives 1.0. Before the first focus viewWidth
        // is 0 and the divisor is negative.
        return (maxPos - handlePadding - leftMargin) / (float) (viewWidth - 2 * handlePadding);
    }

    // min 0.00f  max 1.00f
    public float getMinValue() {
        // Same mapping as getMaxValue: minPos at axisLeft gives 0, and 310 with axisLeft 80 and
        // span 920 gives 0.25.
        return (minPos - handlePadding - leftMargin) / (float) (viewWidth - 2 * handlePadding);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is cleared before the background fill, so nothing drawn earlier shows through
        // a translucent backgroundColor.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawColor(backgroundColor);
        // Until the first focus gives the geometry, only the background is drawn.
        if (viewWidth == 0)
            return;

        paint.setColor(frameTint);
        // 绘制帧图像
        if (null != frames) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (null != bitmap) {
                    // Tiles sit side by side from axisLeft, frameWidth apart; since frameWidth is
                    // a tenth of the axis, ten tiles cover it.
                    canvas.drawBitmap(bitmap, axisLeft + frameWidth * i, axisTop + 0, null);
                }
            }
        }

        paint.setColor(activeColor);
        // 绘制选区两侧的遮罩
        float minx = minPos;
        float maxx = maxPos;
        // If the handles have crossed, the right mask starts at minPos so the two masks do not
        // overlap.
        if (minx > maxx) {
            maxx = minx;
        }
        canvas.drawRect(axisLeft, axisTop + 0, minx, bottomY, paint);
        canvas.drawRect(maxx, axisTop + 0, axisRight, bottomY, paint);

        // The playhead is drawn only outside trim mode and while no handle is being dragged.
        if (pressedHandle == null && trimMode == false) {
            // 绘制游标
            float x = minPos + (maxPos - minPos) * progress;
            axisRect.left = x;
            axisRect.right = x + playheadWidth * displayMetrics.density;
            Logger.error("ooo", "-----------------" + "maxValue:" + maxPos + "--" + "minValue:" + minPos + "----" + "progress:" + progress + "-");
            Logger.error("ooo", "-----------------" + "axisRect.left:" + axisRect.left + "--" + "axisRect.right:" + axisRect.right + "-");
            // The playhead is skipped once its right edge reaches axisRight.
            if (axisRect.right < axisRight) {
                //游标超出最右侧时不应该绘制
                canvas.drawBitmap(playheadBitmap, null, axisRect, null);

            }
        }

        if (trimMode) {
            // Highlight bars 2 pixels tall run along the top and bottom of the selection, between
            // the two handles.
            paint.setColor(highlightColor);
            canvas.drawRect(minx,
                    axisTop + 0.0f,
                    maxx,
                    axisTop + 0.0f + 2,
                    paint);
            canvas.drawRect(minx,
                    bottomY - 2, maxx,
                    bottomY,
                    paint);

            // The handle drawn second ends up on top; this order follows the same viewWidth/6
            // split as getTouchedHandle, so the visible top handle is the one a touch picks first.
            if (minPos <= (viewWidth / 6.0F)) {
                if (pressedHandle == Handle.LEFT) {
                    drawHandle(minPos, true, canvas, Handle.LEFT);
                    drawHandle(maxPos, false, canvas, Handle.RIGHT);
                } else if (pressedHandle == Handle.RIGHT) {
                    drawHandle(minPos, false, canvas, Handle.LEFT);
                    drawHandle(maxPos, true, canvas, Handle.RIGHT);
                } else {
                    drawHandle(minPos, false, canvas, Handle.LEFT);
                    drawHandle(maxPos, false, canvas, Handle.RIGHT);
                }
            } else {
                if (pressedHandle == Handle.LEFT) {
                    drawHandle(maxPos, false, canvas, Handle.RIGHT);
                    drawHandle(minPos, true, canvas, Handle.LEFT);
                } else if (pressedHandle == Handle.RIGHT) {
                    drawHandle(maxPos, true, canvas, Handle.RIGHT);
                    drawHandle(minPos, false, canvas, Handle.LEFT);
                } else {
                    drawHandle(maxPos, false, canvas, Handle.RIGHT);
                    drawHandle(minPos, false, canvas, Handle.LEFT);
                }
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast relies on onSaveInstanceState having returned a Bundle with the keys SUPER, MIN
        // and MAX.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        // Restored positions are pixels, so they match only the same view width.
        // onWindowFocusChanged keeps them only when setRange was never called with nonzero values.
        minPos = bundle.getFloat("MIN");
        maxPos = bundle.getFloat("MAX");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", minPos);
        bundle.putFloat("MAX", maxPos);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            // The parent is stopped from intercepting the gesture so dragging is not taken over by
            // a scrolling container, and the listener is told about every press, even one that
            // hits no handle.
            case MotionEvent.ACTION_DOWN:
                // 禁止移动事件向上层分发，说明点击的时候会走这里
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                pressedHandle = getTouchedHandle(lastTouchX);
                if (Handle.LEFT == pressedHandle) {
                    progress = 0;
                    pressedIndex = 0;
                    // A press clamps the left handle into the axis and keeps it at least minGap
                    // left of the right handle; progress resets to 0 so the playhead starts at the
                    // range start.
                    if (minPos < axisLeft) {
                        minPos = axisLeft;
                    }
                    if (minPos >= maxPos) {
                        minPos = maxPos - minGap;
                    }
                } else if (Handle.RIGHT == pressedHandle) {
                    progress = 0;
                    pressedIndex = 1;
                    if (maxPos > axisRight) {
                        maxPos = axisRight;
                    }
                    if (maxPos <= minPos) {
                        maxPos = minPos + minGap;
                    }
                } else {
                    pressedIndex = -1;
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedIndex, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle != null) {
                    final float x = event.getX();
                    // 计算移动差距
                    float offset = x - lastTouchX;
                    // Tiny moves are ignored but lastTouchX is still updated, so the drift between
                    // events is dropped rather than summed.
                    if (Math.abs(offset) < minGap) {
                        lastTouchX = x;
                        return true;
                    }
                    progress = 0;
                    if (Handle.LEFT == pressedHandle) {
                        minPos += offset;
                        if (minPos < axisLeft) {
                            minPos = axisLeft;
                        }
                        // While dragging, the left handle stays at least handleWidth + minGap left
                        // of the right handle. Example: handleWidth 50, maxPos 700 keeps minPos at
                        // or below 649.9.
                        if (minPos >= maxPos - handleWidth) {
                            minPos = maxPos - minGap - handleWidth;
                        }
                    } else if (Handle.RIGHT == pressedHandle) {
                        maxPos += offset;
                        if (maxPos > axisRight) {
                            maxPos = axisRight;
                        }
                        // Mirror rule for the right handle: it stays at least handleWidth + minGap
                        // right of minPos, and never past axisRight.
                        if (maxPos <= minPos + handleWidth) {
                            maxPos = minPos + minGap + handleWidth;

                        }
                    }
                    invalidate();
                    lastTouchX = x;
                    if (listener != null) {
                        listener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedIndex, event);
                    }
                }
                // 非trim模式下移动游标
                if (trimMode == false) {

                    float x = event.getX();
                    if (x <= minPos) {
                        return true;
                    }
                    if (x >= maxPos) {
                        return true;
                    }
                    // Example: minPos 310, maxPos 770, x 425 gives progress (425 - 310) / 460 =
                    // 0.25.
                    progress = (x - minPos) / (maxPos - minPos);
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(this, progress);
                    }
                }
                break;
            // In a Java switch the position of default has no effect; CANCEL and UP still reach
            // their own case.
            default:
                break;
            case MotionEvent.ACTION_CANCEL:
            // Release clears the drag state and reports the final range with pressedIndex -1 so
            // the listener can tell the drag has ended; then the parent may intercept again.
            case MotionEvent.ACTION_UP:
                lastTouchX = 0;
                pressedHandle = null;
                pressedIndex = -1;
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, getMinValue(), getMaxValue(), pressedIndex, event);
                }
                // 恢复移动事件向上层分发，说明放开时候会走这里
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Geometry is computed once, on the first focus with a nonzero width, because getWidth and
        // getHeight are only known after layout.
        if (viewWidth == 0 && hasWindowFocus) {
            viewWidth = getWidth();
            bottomY = getHeight() - 5 * displayMetrics.density;
            centerY = (int) ((bottomY + axisTop) / 2);
            // Positions are computed from the screen width as if the view is centred horizontally.
            // Example: screen 1080, view 1000 and handlePadding 40 give leftMargin 40, axisLeft 80
            // and axisRight 1000, so the axis length 920 equals viewWidth - 2*handlePadding.
            leftMargin = (displayMetrics.widthPixels - viewWidth) / 2.0f;
            axisLeft = handlePadding + (displayMetrics.widthPixels - viewWidth) / 2.0f;
            axisRight = displayMetrics.widthPixels - axisLeft;
            axisRect = new RectF(axisLeft - playheadWidth * displayMetrics.density, axisTop, axisLeft - playheadWidth * displayMetrics.density + playheadWidth * displayMetrics.density, bottomY);
            // With no setRange data, positions restored from saved state are kept, and only zero
            // positions default to the axis ends.
            if (startValue == 0 && endValue == 0 && totalRange == 0) {

                if (minPos == 0) {
                    minPos = axisLeft;
                }
                if (maxPos == 0) {
                    maxPos = axisRight;
                }
            } else {
                if (startValue == 0) {
                    minPos = axisLeft;
                } else {
                    minPos = axisLeft + (viewWidth - 2 * handlePadding) * ((1.0f * startValue) / (1.0f * totalRange));
                }
                if (endValue == 0) {
                    maxPos = axisRight;
                } else {
                    maxPos = axisLeft + +(viewWidth - 2 * handlePadding) * ((1.0f * endValue) / (1.0f * totalRange));
                }
            }

            // Each of the ten tiles gets a tenth of the axis; loadVideo's cropping uses these
            // sizes, so they must be set before loading starts. Example: an axis length of 920
            // gives 92.
            frameWidth = (int) ((axisRight - axisLeft) / 10.0f);
            frameHeight = (int) (bottomY - axisTop - 1);


        }
    }

    /**
     * Expects a fraction of the selected range, from 0 at minPos to 1 at maxPos.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * true shows the handles and allows handle drags; false hides them and lets touches and
     * setProgress move the playhead.
     */
    public void setTriming(boolean flag) {
        this.trimMode = flag;
        invalidate();
    }

    /**
     * Read by extractFrame, so this must be called before loadVideo.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public interface SeekBarListener {
        /**
         * minValue and maxValue are the 0..1 fractions from getMinValue/getMaxValue; pressedIndex
         * is 0, 1 or -1 as described for the field.
         */
        public void onRangeChanged(TrimToolSeekBar view, float minValue, float maxValue, int pressedIndex, MotionEvent event);

        public void onProgressChanged(TrimToolSeekBar view, float progress);
    }

    private SeekBarListener listener;

    private enum Handle {
        LEFT,
        RIGHT
    }
}
