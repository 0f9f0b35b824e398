/*
 * Shows a media clip's frame as a bitmap and lets the user pan it with one finger, pinch-zoom it
 * with two, reset it with a double tap and turn it in 90-degree steps, with all of this held in a
 * ViewTransform. Source size comes from the clip's real dimensions turned by its video rotation,
 * view size comes from layout, and bitmap size comes from the held bitmap. Each of these changes
 * goes through refreshZoomEditorHelper, which also reapplies the clip's saved crop rectangle.
 * After a pan, zoom, reset or turn, saveCurrentMediaClipBitMap copies the transform's bounds back
 * into the clip and passes them to MediaPool. Touch only acts once openZoomTouch or
 * setIsZommTouch(true) has been called.
 */
package com.obsavel.libenjoyvideoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import app.render.BitmapHelper;
import app.render.BitmapHolder;
import app.render.ViewTransform;

import enjoy.log.Logger;

import util.DebugLog;

import render.MediaPool;
import render.EditorConfig;

public class ZoomImageView extends View {
    private static final String TAG = "ZoomImageView";

    /**
     * Holds pan, zoom, rotation and fit state, and converts them into crop bounds in source
     * pixels.
     */
    private ViewTransform zoomEditorHelper = new ViewTransform();
    private Matrix matrix = new Matrix();

    private BitmapHolder sourceBitmapHelper = new BitmapHolder();

    private MediaClip mediaClip;
    /**
     * Size of the bitmap currently held, taken in setImageBitmap.
     */
    private int bitmapWidth = 0, bitmapHeight = 0;
    /**
     * Source size after applying the clip's video_rotate, which may swap width and height; crop
     * bounds are expressed against it.
     */
    private int bmpRealWidth = 0, bmpRealHeight = 0;
    /**
     * User rotation in degrees, added on top of video_rotate and stepped by 90 in setViewRotate.
     */
    private int rotate = 0;
    private int viewWidth;
    private int  viewHeight;

    public MediaClip getMediaClip() {
        return mediaClip;
    }

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context,MediaClip p, AttributeSet as) {
        super(context, as);
        setMediaClip(p);
    }

    public ZoomImageView(Context context, AttributeSet as) {
        super(context, as);
    }
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state: DRAG from first touch until release, ZOOM only while two fingers are far
     * enough apart, otherwise NONE.
     */
    private int mode = NONE;

    private float oldDist = 1f;

    private static final int DOUBLE_CLICK_TIME_SPACE = 300;
    private long lastClickTime = 0;
    private PointF down = new PointF();
    private PointF oldPos = new PointF();
    private float oldScale = 1.0f;
    private static final int DOUBLE_POINT_DISTANCE = 10;
    private PointF mid = new PointF();

    /**
     * Builds the matrix in order rotate, scale, translate so that each step turns about the bitmap
     * centre. For a 200x100 bitmap and a view centre of (540, 960), the pivot is (100, 50) and the
     * final shift is (440, 910), which lands the bitmap centre on the view centre.
     */
    BitmapHelper.DrawCallback bitmapDrawer = new BitmapHelper.DrawCallback() {
        @Override
        public Object doDraw(Object helper, Bitmap bmp) {
            if (bmp == null)
                return null;

            final Canvas canvas = (Canvas) helper;

            try {
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.save();

                matrix.reset();
                float pivotX = bmp.getWidth() / 2.0f;
                float pivotY = bmp.getHeight() / 2.0f;

                if (rotate != 0) {
                    matrix.postRotate(rotate, pivotX, pivotY);
                }

                matrix.postScale(zoomEditorHelper.getFitZoom(), zoomEditorHelper.getFitZoom(), pivotX, pivotY);

                matrix.postTranslate(
                        zoomEditorHelper.getViewCenterX() - pivotX,
                        zoomEditorHelper.getViewCenterY() - pivotY);

                // A zero-width bitmap is skipped, but the canvas is still restored.
                if (bmp.getWidth() > 0) {
                    canvas.drawBitmap(bmp, matrix, null);
                }

                canvas.restore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }catch (Error ex) {
                ex.printStackTrace();
            }

            return null;
        }
    };

    /**
     * Creates a blank ARGB_8888 bitmap of the source size and installs it as the held image.
     * Bitmap.createBitmap throws for a zero or negative size; that exception is caught and
     * printed, and the previous bitmap stays in place.
     */
    public void init(int width, int height) {
        try {
            BitmapHolder bitmapHandle =new BitmapHolder();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapHandle.replaceAndMaybeRelease(BitmapHelper.wrap(bitmap), true);
            setBmpSourceWH(width,height);
            // The holder is borrowed inside setImageBitmap, and the helper it wraps is handed on
            // to sourceBitmapHelper.
            setImageBitmap(bitmapHandle);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private Handler handler;

    /**
     * Overrides View.getHandler to return only the handler given to setHandler, which is null
     * until that call.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void onZoomLayoutChangedToHandler() {
        saveCurrentMediaClipBitMap(mediaClip,false);
    }

    /**
     * Loads the clip, which resets rotate to the clip's lastRotation, then turns it a further 90
     * degrees, then writes the resulting crop bounds into the same clip. setViewRotate has already
     * pushed these bounds to MediaPool through saveCurrentMediaClipBitMap.
     */
    public MediaClip getMediaClipByRotate(MediaClip p) {
        setMediaClip(p);
        setViewRotate();
        // Source size is recomputed only when neither the shorter nor the longer side matches the
        // clip's real size.
        if (!(Math.min(bmpRealWidth,bmpRealHeight)==Math.min(p.video_w_real, p.video_h_real)||
                Math.max(bmpRealWidth,bmpRealHeight)==Math.max(p.video_w_real, p.video_h_real))) {
            bmpRealWidth = DebugLog.getRotatedWidth(p.video_w_real, p.video_h_real, p.video_rotate);
            bmpRealHeight = DebugLog.getRotatedHeight(p.video_w_real, p.video_h_real, p.video_rotate);
            refreshZoomEditorHelper();
        }

        p.topleftXLoc = (int) zoomEditorHelper.getLeft(true);
        p.topleftYLoc = (int) zoomEditorHelper.getTop(true);
        p.adjustWidth = (int) zoomEditorHelper.getBoundsWidth(true);
        p.adjustHeight = (int) zoomEditorHelper.getBoundsHeight(true);
        // For example, video_rotate 90 with rotate 90 gives 90 + 270 = 360.
        p.rotation = p.video_rotate + (360 - rotate);
        p.picWidth = bmpRealWidth;
        p.picHeight = bmpRealHeight;
        p.lastRotation = rotate;
        return p;
    }

    private  boolean curTimeInTrans;
    /**
     * Returns null and changes nothing when either the argument or the loaded clip is null. The
     * bounds come from the transform, and the casts to int truncate any fractions. The size
     * recomputation reads the loaded clip, not p.
     */
    public MediaClip saveCurrentMediaClipBitMap(MediaClip p,boolean useLastMatrixValue) {
        if (p==null||this.mediaClip==null) {
            return null;
        }
        // 源尺寸与该片段不符时按当前片段重新计算
        if (!(Math.min(bmpRealWidth,bmpRealHeight)==Math.min(p.video_w_real, p.video_h_real)||
                Math.max(bmpRealWidth,bmpRealHeight)==Math.max(p.video_w_real, p.video_h_real))) {
            bmpRealWidth = DebugLog.getRotatedWidth(this.mediaClip.video_w_real, this.mediaClip.video_h_real, this.mediaClip.video_rotate);
            bmpRealHeight = DebugLog.getRotatedHeight(this.mediaClip.video_w_real, this.mediaClip.video_h_real, this.mediaClip.video_rotate);
            refreshZoomEditorHelper();
        }
        p.topleftXLoc = (int) zoomEditorHelper.getLeft(true);
        p.topleftYLoc = (int) zoomEditorHelper.getTop(true);
        p.adjustWidth = (int) zoomEditorHelper.getBoundsWidth(true);
        p.adjustHeight = (int) zoomEditorHelper.getBoundsHeight(true);
        p.rotation = p.video_rotate + (360 - rotate);
        p.picWidth = bmpRealWidth;
        p.picHeight = bmpRealHeight;
        p.lastRotation = rotate;
        // A fresh nine-entry array is given only when the caller does not ask for the last matrix
        // and the clip has none yet.
        if (!useLastMatrixValue&&p.lastMatrixValue==null){
            p.lastMatrixValue =new float[9];
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "ok saveCurrentMediaClipBitMap :" + p.topleftXLoc + " offestY:" + p.topleftYLoc+ " adjustWidth:" + p.adjustWidth + " adjustHeight:" + p.adjustHeight + " picWidth " + p.video_w_real + " picHeight" + p.video_h_real+ " rotation:" + p.rotation + " lastRotation:" + p.lastRotation + " video_rotate:" + p.video_rotate+ " sourceBmpWidth:" + bmpRealWidth + " sourceBmpHeight:" + bmpRealHeight);
        // Sends the same values on to the render pool together with the transition flag set by
        // setCurTimeInTrans.
        MediaPool.setCurPinAttrs(p.path, p.topleftXLoc, p.topleftYLoc, p.adjustWidth, p.adjustHeight, p.picWidth, p.picHeight, p.rotation, p.video_rotate,curTimeInTrans);
        return p;
    }


    /**
     * Must run after any change of view, bitmap or source size. When a clip is loaded, its stored
     * crop rectangle and the current rotation are applied over the new sizes.
     */
    private void refreshZoomEditorHelper(){
        zoomEditorHelper.setSize(viewWidth,
                viewHeight,
                bitmapWidth, bitmapHeight, bmpRealWidth, bmpRealHeight);
        if (mediaClip != null) {
            zoomEditorHelper.setCropRect(mediaClip.topleftXLoc,  mediaClip.topleftYLoc, mediaClip.adjustWidth, mediaClip.adjustHeight, rotate,true);
        }
    }


    public int getRotate() {
        return this.rotate;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Each borrow here is matched by a release on the same helper.
        BitmapHelper bitmapHelper = sourceBitmapHelper.borrow();
        float alpha = getAlpha();

        if (bitmapHelper != null)
            bitmapHelper.release();
    }

    public void setAutoNoBGColorMode() {
        // The fit mode follows EditorConfig.isExporting, and the clip is then saved with the new
        // layout.
        zoomEditorHelper.setFitMode(EditorConfig.isExporting);
        onZoomLayoutChangedToHandler();
        invalidate();
    }


    private boolean isZommTouch = false;

    /**
     * 关闭编辑模式
     */
    public void closeZoomTouch() {
        isZommTouch = false;
    }

    /**
     * 开启裁剪编辑模式
     */
    public void openZoomTouch(MediaClip p) {
        this.setMediaClip(p);
        isZommTouch = true;
    }

    /**
     * Straight-line distance from the event's first pointer to the given point.
     */
    private static float distance(MotionEvent event, PointF point) {
        float disX = Math.abs(point.x - event.getX());
        float disY = Math.abs(point.y - event.getY());
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Distance between the first two pointers; the caller must ensure that there are at least two.
     */
    private static float spacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return (float) Math.sqrt(x * x + y * y);
    }


    // 计算两个触摸点的中点
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public interface OnZoomTouchListener {
        public void onTouchPointerDown();
    }

    private OnZoomTouchListener onZoomTouchListener;

    public void setOnZoomTouchListener(OnZoomTouchListener onZoomTouchListener) {
        this.onZoomTouchListener = onZoomTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "onTouchEvent.." + event);

        // Returning false while editing is off lets the touch go to other views; once editing is
        // on, every event is consumed.
        if (!isZommTouch) {
            return false;
        }
        switch (event.getActionMasked()) {
            // 触点按下
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                down.x = event.getX();
                down.y = event.getY();
                zoomEditorHelper.getOffset(oldPos);
                // Two downs closer than 300 ms apart count as a double tap, which resets the
                // transform and saves the clip.
                if (event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
                    zoomEditorHelper.reset();
                    invalidate();
                    onZoomLayoutChangedToHandler();
                }
                lastClickTime = event.getEventTime();

                break;
            case MotionEvent.ACTION_UP:
                boolean isDrag = mode == DRAG;
                mode = NONE;

                // oldPos is the transform offset captured at the last down. The listener fires
                // only when that offset maps to more than 8 on either image axis.
                if (isDrag && (zoomEditorHelper.toImageX(oldPos.x) > 8
                        || zoomEditorHelper.toImageY(oldPos.y) > 8)) {
                    if (null != onZoomTouchListener) {
                        this.onZoomTouchListener.onTouchPointerDown();
                    }
                }
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. Its base zoom and spacing are recorded,
                // and ZOOM is entered only when the fingers are more than 10 px apart, which keeps
                // oldDist away from zero in the later division.
                if (event.getPointerCount() == 2) {
                    oldScale = zoomEditorHelper.getZoom();
                    oldDist = spacing(event);
                    if (oldDist > 10f) {
                        mode = ZOOM;
                        midPoint(mid, event);
                    }
                    if (null != onZoomTouchListener) {
                        onZoomTouchListener.onTouchPointerDown();
                    }
                }
                break;
            // 副点抬起
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture, so the remaining finger does not pan
                // until the next ACTION_DOWN.
                mode = NONE;
                break;
            // 移动事件
            case MotionEvent.ACTION_MOVE:
                boolean handled = false;
                if (mode == DRAG) {
                    // 判断是否移动，移动后改变矩阵
                    if (1.0f < distance(event, down)) {
                        handled = true;
                        zoomEditorHelper.pan(event.getX() - down.x, event.getY()
                                - down.y);

                        invalidate();
                        down.x = event.getX();
                        down.y = event.getY();
                        onZoomLayoutChangedToHandler();
                    }
                }
                // 双手指缩放
                if (mode == ZOOM) {
                    if (event.getPointerCount() == 2) {
                        float newDist = spacing(event);

                        // Scale is measured against the spacing at pinch start and applied to the
                        // zoom at pinch start. For example, 200 px growing to 300 px gives 1.5,
                        // and a base zoom of 1.2 then becomes 1.8 around the midpoint.
                        float sc = newDist / oldDist;

                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "  :" + sc);
                        // Changes within 1 percent of the starting spacing are ignored.
                        if (sc > 1.01 || sc < 0.99) {

                            zoomEditorHelper.zoomAtCenter((oldScale * sc), mid.x, mid.y);
                            onZoomLayoutChangedToHandler();
                            handled = true;
                        }
                    }
                }

                if (handled) {
                    invalidate();
                }
                break;

            default:
                break;
        }

        return true;
    }


    public void setIsZommTouch(boolean flag) {
        isZommTouch = flag;
    }


    public void setCurTimeInTrans(boolean curTimeInTrans) {
        this.curTimeInTrans = curTimeInTrans;
    }

    public void setViewRotate() {

        // The rotation is advanced by 90 degrees and passed through DebugLog.normalizeRotation. It
        // is then stored on the clip so that setMediaClip restores it later.
        this.rotate = DebugLog.normalizeRotation(this.rotate + 90);
        if (mediaClip != null) {
            mediaClip.lastRotation = this.rotate;
        }
        this.zoomEditorHelper.setRotation(this.rotate);
        onZoomLayoutChangedToHandler();
        invalidate();

    }

    /**
     * Borrows the holder's helper just long enough to install it, and releases it afterwards.
     */
    public void setImageBitmap(BitmapHolder bitmapHolder) {
        if (bitmapHolder != null) {
            BitmapHelper bitmapHelper = bitmapHolder.borrow();
            if (bitmapHelper != null) {
                setImageBitmap(bitmapHelper);
                bitmapHelper.release();
            }
        }
    }

    public void setImageBitmap(BitmapHelper bitmapHandle) {
        // Replaces the held bitmap, passing false as the release flag. The sizes and transform are
        // updated only for a non-null helper.
        sourceBitmapHelper.replaceAndMaybeRelease(bitmapHandle, false);

        if (bitmapHandle != null) {
            bitmapWidth = bitmapHandle.getWidth();
            bitmapHeight = bitmapHandle.getHeight();

            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, 	"initBitmap...bitmapWidth:"
                    + bitmapWidth
                    + " bitmapHeight:"
                    + bitmapHeight
                    + " width:"
                    + viewWidth + " height:" + viewHeight);
            refreshZoomEditorHelper();

            invalidate();
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // View size is read only when the bounds actually change, and the transform is refreshed
        // with it.
        if (changed) {
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();
            refreshZoomEditorHelper();
        }
    }

    /**
     * Empties the holder, then installs null; because the handle is null, the sizes and transform
     * stay as they were.
     */
    public void release() {
        sourceBitmapHelper.clear();
        setImageBitmap((BitmapHelper) null);
    }
    /**
     * With a null clip the previous source size and rotation are kept, while a blank bitmap is
     * still recreated at that size.
     */
    public void setMediaClip(MediaClip p) {
        this.mediaClip = p;
        if (p != null) {
            bmpRealWidth = DebugLog.getRotatedWidth(p.video_w_real, p.video_h_real, p.video_rotate);
            bmpRealHeight = DebugLog.getRotatedHeight(p.video_w_real, p.video_h_real, p.video_rotate);
            rotate = p.lastRotation;
        }
        init(bmpRealWidth,bmpRealHeight);
        refreshZoomEditorHelper();
    }
    public void setBmpSourceWH(int bmpRealWidth, int bmpRealHeight) {
        this.bmpRealWidth = bmpRealWidth;
        this.bmpRealHeight = bmpRealHeight;
        refreshZoomEditorHelper();
    }
}
