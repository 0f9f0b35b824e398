/*
 * A drawing view that lets the user select one cell from a TokenList and move, scale or rotate it
 * with one finger. The view renders the selected cell into a screen-sized offscreen bitmap and
 * reports transforms to a TouchListener. TokenList keeps the cells in insertion order, along with
 * the current selection and its listeners; the view registers listeners on it that call
 * invalidate. ACTION_DOWN picks a touch mode from whichever of the cell's rectangles contains the
 * finger. ACTION_MOVE applies the offset from touch-down to the matrix saved at down, and
 * ACTION_UP clamps the result, reports it and dispatches taps. The cell-tap listeners are static,
 * so all instances share them.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 自由拼图控件，显示并编辑多种内容Cell
 */
@SuppressLint("NewApi")
public class FreePuzzleView extends View {
    /**
     * Screen dimensions read in initView. They size the offscreen bitmap, and canvasWidth is the
     * horizontal limit used by the ACTION_UP position clamp.
     */
    private int canvasWidth, canvasHeight;
    /**
     * Wraps drawBitmap. onDraw clears it and redraws the selected cell into it; it stays null if
     * the bitmap could not be created.
     */
    private Canvas drawCanvas;
    /**
     * A screen-sized ARGB_4444 buffer. It may be null after an OutOfMemoryError, in which case
     * onDraw tries to create it again.
     */
    private Bitmap drawBitmap;
    /** 编辑矩形旋转控制按钮 */
    private Bitmap rotateBitmap;
    /**
     * Decoded once in initView and only exposed through its getter.
     */
    private Bitmap deleteBitmap;
    /**
     * Stamped on ACTION_DOWN for the MOVE, MOVE_ROTATE and MOVE_SHOWALL modes. ACTION_UP treats a
     * gesture shorter than 1000 ms as a tap or a showAll toggle.
     */
    private long touchTime;
    /**
     * Fixed at 3 px in initView. During ACTION_MOVE, a drift of 3 px or more on either axis ends
     * the tap candidacy. ACTION_UP uses its own 5 px threshold for onClick.
     */
    private int touchSlop;

    /**
     * Set by setOffset. addCell uses these as the starting center for cells of type 0 and 3
     * instead of the view center.
     */
    public float offsetX, offsetY;

    /**
     * Static, so shared by every instance. addCell copies the view center here whenever it differs
     * from the stored value.
     */
    public static int lastCenterX;
    public static int lastCenterY;

    /**
     * View center from onLayout or setCenter. addCell positions new cells only once both values
     * are above zero.
     */
    public int centerX;
    public int centerY;

    /**
     * Finger position at ACTION_DOWN. Move and up offsets are measured from this point, not from
     * the previous event, so each step rebuilds the transform from the saved matrix.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;

    /** 缩放／旋转点 */
    public PointF pivotPoint = new PointF();
    /**
     * Cell center at ACTION_DOWN in MOVE or MOVE_SHOWALL mode. The ACTION_UP clamp measures its
     * corrected offset from this point.
     */
    private PointF lastPoint = new PointF();
    /**
     * Finger distance from the pivot at the start of a scale gesture. Scale is current distance
     * divided by this, e.g. 100 px at down and 150 px now gives 1.5.
     */
    private float baseScaleDistance = 1.0f;
    /**
     * Finger angle around the pivot at ACTION_DOWN, in degrees from atan2. Rotation during a move
     * is the current angle minus this value.
     */
    public float startAngle = 0.0f;

    /**
     * Receives transform, selection, click and blank-touch callbacks. Every call site checks it
     * for null, so it is optional.
     */
    private TouchListener touchListener;

    /**
     * Zero between gestures, otherwise one of the MOVE_* constants. It is reset to zero on a
     * changed layout and at the end of ACTION_UP.
     */
    private int touchMode = 0;

    /**
     * Toggled by a quick tap inside the cell's show-all rectangle. While true, ACTION_DOWN ignores
     * the action and scale rectangles.
     */
    public boolean showAll = false;
    /**
     * When true, the next layout change recenters cells and rescales cellBitmaps. It is then
     * cleared until setResetLayout(true) is called.
     */
    public boolean resetLayout = true;
    /**
     * Filled only by setBorder, from a four-element x, y, width, height array.
     */
    public int borderX;
    public int borderY;
    public int borderWidth;
    public int borderHeight;
    /**
     * The active list that all touch, draw and add operations use. setTokenList swaps it for a
     * list kept under a tag.
     */
    public TokenList tokenList;
    /**
     * Lists keyed by tag so that setTokenList can switch back to an earlier list. The list created
     * in initView is not stored here.
     */
    public HashMap<String, TokenList> tokenListMap = new HashMap<String, FreePuzzleView.TokenList>();
    /**
     * Each entry has its matrix scale reset to the view size on a recentering layout.
     */
    private List<CellBitmap> cellBitmaps = new ArrayList<CellBitmap>();
    /**
     * Static, so the last listener set from any instance is the one that dispatchCellTap calls.
     */
    private static OnTextCellListener textCellListener;
    private static OnImageCellListener imageCellListener;
    private static OnStickerCellListener stickerCellListener;
    private static OnCellEventListener cellEventListener;

    // for rotation
    public float rotationAngle;
    /**
     * Angle from the cell center to the center of its scale rectangle, measured when a scale
     * gesture starts.
     */
    public float rotationOffset = 0.0f;
    /**
     * Finger start angle minus the reference angle. ACTION_UP subtracts it to decide whether the
     * final rotation snaps.
     */
    private float angleOffset = 0.0f;
    /**
     * Last computed scale factor. ACTION_UP passes it to onCellTransform even in MOVE mode, where
     * it holds whatever the last scale gesture left.
     */
    float cellScale;
    float cellDistance;
    Paint paint = new Paint();
    /**
     * Set for body and action-rectangle touches. It is cleared once ACTION_MOVE exceeds touchSlop;
     * if still set at ACTION_UP, it leads to onTap.
     */
    private boolean isTapCandidate = false;
    /**
     * Half of the cell size from getSize at ACTION_DOWN. The division is on ints, so odd sizes
     * round down before conversion to float.
     */
    private float halfHeight = 0;
    private float halfWidth = 0;

    /**
     * Gesture-local copy of the list's selection. It is set on ACTION_DOWN and cleared at
     * ACTION_UP, so ACTION_MOVE does nothing when the down was rejected.
     */
    private FreeCell selectedCell = null;
    /**
     * While true, ACTION_UP and ACTION_MOVE skip all transforms. ACTION_UP and cancelEditing set
     * it back to false.
     */
    private boolean isLocked = false;
    /**
     * While false, onDraw draws nothing and onTouchEvent returns false at once.
     */
    private boolean isDrawShow;// 是否显示预览效果

    /**
     * Pairs a bitmap with the matrix that onLayout rescales to the view size.
     */
    public class CellBitmap {
        private Matrix matrix;
        private Bitmap bitmap;
    }

    /**
     * Callback for text cells. dispatchCellTap sends both type 0 and type 3 cells here.
     */
    public static interface OnTextCellListener {
        void onCellTapped(FreeCell cell);
    }

    public static interface OnImageCellListener {
        void onCellTapped(FreeCell cell);
    }

    public static interface OnStickerCellListener {
        void onCellTapped(FreeCell cell);
    }

    public static interface OnCellEventListener {
        void onCellTapped(FreeCell cell);
    }

    /**
     * Writes the static field, so it replaces the listener for every instance.
     */
    public void setTextCellListener(OnTextCellListener cellListener) {
        textCellListener = cellListener;
    }

    public Bitmap getDeleteBitmap() {
        return deleteBitmap;
    }

    /**
     * Requires a selected cell; if getSelectedCell returns null, this call throws
     * NullPointerException.
     */
    public void getPointCenter() {
        getTokenList().getSelectedCell().getCenterPoint();
    }

    public Bitmap getRotateBitmap() {
        return rotateBitmap;
    }

    public TokenList getTokenList() {
        return tokenList;
    }

    /**
     * Returns the list's selection, which may differ from the gesture-local selectedCell field.
     */
    public FreeCell getTouchedCell() {
        return getTokenList().getSelectedCell();
    }

    /**
     * The bitmap is copied to the screen before it is redrawn, so the screen shows the bitmap's
     * previous contents. The selected cell rendered in this pass appears on the next invalidate.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isDrawShow) {
            // 不显示
            return;
        }
        super.onDraw(canvas);
        if (drawBitmap != null) {
            canvas.drawBitmap(drawBitmap, 0f, 0f, paint);
        }

        // Recreates the bitmap and canvas when initView could not allocate them or the bitmap was
        // recycled. An OutOfMemoryError here is only logged, and drawing is skipped.
        if (drawCanvas == null) {
            if (drawBitmap == null // 為空
                    || drawBitmap.isRecycled()) {// 被回收
                try {
                    drawBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e) {
                    LogUtil.debug("xxw", "ERROR:FreePuzzleView.mBitmap not createBitmap" + e);
                }
            }
            if (drawBitmap != null) {
                drawCanvas = new Canvas(drawBitmap);
            }
        }
        if(getTokenList()!=null&&getTokenList().getSelectedCell()!=null){
        if (drawCanvas != null && paint != null) {
            // CLEAR wipes the whole bitmap to transparent. SRC then makes the cell's drawing
            // replace pixels rather than blend with stale ones.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            drawCanvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            getTokenList().getSelectedCell().draw(drawCanvas, null, true);
        }
        }
    }

    /**
     * Recenters only on a changed layout with resetLayout set. The center is the midpoint of left
     * and right and of top and bottom, e.g. left 0 and right 1080 give centerX 540.
     */
    @Override
    protected void onLayout(boolean changed, int arg1, int arg2, int arg3, int arg4) {

        super.onLayout(changed, arg1, arg2, arg3, arg4);
        if (changed) {
            touchMode = 0;
            if (resetLayout) {
                centerX = (arg3 + arg1) / 2;
                centerY = (arg2 + arg4) / 2;
                // Stretches each extra bitmap to the view width and height through its matrix.
                for (CellBitmap cb : cellBitmaps) {

                    float scaleWidth = getWidth() / cb.bitmap.getWidth();
                    float scaleHeight = getHeight() / cb.bitmap.getHeight();
                    cb.matrix.setScale(scaleWidth, scaleHeight);

                }
                // Only cells whose shouldCenter returns true are moved to the new center; the
                // others keep their matrices.
                for (FreeCell cell : tokenList) {
                    if (cell.shouldCenter()) {
                        cell.setCenter(centerX, centerY);
                    }
                }

                resetLayout = false;

                LogUtil.info("xxw2", "onLayout changed:" + changed + " | resetLayout:" + resetLayout);
                LogUtil.info("xxw2", "onLayout centerX:" + centerX + "  | centerY:" + centerY);
                LogUtil.info("xxw2", "onLayout centerTmpX:" + lastCenterX + "  | centerTmpY:" + lastCenterY);
            }
        }
    }

    /**
     * After the isDrawShow check, the method returns true except for an ACTION_DOWN rejected for
     * having no cell or a touch-disabled cell. Returning false from ACTION_DOWN makes Android stop
     * sending that gesture's later events here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // if not display, return
        if (!isDrawShow) {
            return false;
        }

        // Masking strips the pointer index, so a secondary finger's events match ACTION_POINTER_UP
        // and the other masked constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // With no selection the gesture is consumed but touchMode stays at zero, so
                // ACTION_UP only resets state.
                if (getTokenList().hasNoSelection()) {
                    break;
                }

                // Refreshes the local copy when the list's selection changed, compared by id,
                // since the last gesture.
                if (selectedCell == null) {

                    selectedCell = getTokenList().getSelectedCell();

                } else if (selectedCell.id != getTokenList().getSelectedCell().id) {
                    selectedCell = getTokenList().getSelectedCell();
                }

                if (selectedCell == null) {
                    return false;
                }

                if (selectedCell.touchDisabled) {
                    selectedCell = null;
                    return false;
                }

                downX = event.getX();
                downY = event.getY();
                RectF rect;
                float[] p;
                // The inverted current matrix maps the touch into the cell's own untransformed
                // coordinates. This lets the body test below reject points inside the axis-aligned
                // bounds but outside a rotated cell.
                Matrix m = new Matrix();
                m.set(selectedCell.getCurrentMatrix());
                m.invert(m);
                // 變換到原始圖片上面
                p = new float[2];
                m.mapPoints(p, new float[] {
                        downX, downY
                });

                // Regions are tested in a fixed priority: show-all rectangle, action rectangle,
                // scale rectangle, then body. Where rectangles overlap, the earlier one wins.
                if (selectedCell.getShowAllRect().contains(downX, downY)) {
                    touchMode = MOVE_SHOWALL;
                    selectedCell.saveMatrix();
                    touchTime = System.currentTimeMillis();
                    isTapCandidate = false;
                    // Records the center and half size that the ACTION_UP edge clamp needs.
                    lastPoint = selectedCell.getCenterPoint();
                    int[] sizes = selectedCell.getSize();
                    halfWidth = sizes[0] / 2;
                    halfHeight = sizes[1] / 2;
                } else if (!showAll && selectedCell.getActionRect().contains(downX, downY)) {
                    touchMode = MOVE_ROTATE;
                    selectedCell.saveMatrix();
                    touchTime = System.currentTimeMillis();
                    isTapCandidate = true;

                    getTokenList().dispatchCellTap(selectedCell);
                } else if ((!showAll) && (rect = selectedCell.getScaleRect()).contains(downX, downY)) {
                    // scale
                    touchMode = MOVE_SCALE;
                    // Scale and rotation pivot on the cell center; distance and angle are both
                    // measured from it.
                    pivotPoint = selectedCell.getCenterPoint();
                    baseScaleDistance = this.distanceFromPoint(event, pivotPoint);
                    startAngle = this.angleFromPoint(event, pivotPoint);

                    // On the first scale touch after a reset, the cell's baseAngle becomes the
                    // current scale-handle angle. Later touches keep baseAngle. For example, a
                    // start angle of 50° and a handle angle of 45° give an angleOffset of 5°.
                    if (selectedCell.resetAngle) {
                        rotationOffset = this.angleBetween(rect.centerX(), rect.centerY(), pivotPoint);
                        selectedCell.baseAngle = rotationOffset;
                        angleOffset = startAngle - selectedCell.baseAngle;
                        selectedCell.resetAngle = false;
                    } else {
                        rotationOffset = this.angleBetween(rect.centerX(), rect.centerY(), pivotPoint);
                        angleOffset = startAngle - rotationOffset;
                    }
                    selectedCell.saveMatrix();
                    isTapCandidate = false;
                    if (null != touchListener) {
                        touchListener.onCellSelected(showAll);
                    }
                } else if (selectedCell.getBounds().contains(downX, downY)
                        && p[0] > 0 && p[0] < selectedCell.getWidth() && p[1] > 0 && p[1] < selectedCell.getHeight()) {
                    // 图片区域
                    touchMode = MOVE;
                    selectedCell.saveMatrix();
                    touchTime = System.currentTimeMillis();
                    isTapCandidate = true;
                    lastPoint = selectedCell.getCenterPoint();
                    int[] sizes = selectedCell.getSize();
                    halfWidth = sizes[0] / 2;
                    halfHeight = sizes[1] / 2;
                    if (null != touchListener) {
                        touchListener.onCellSelected(showAll);
                    }
                }

                // 非以上区域，做相应选择处理
                if (touchMode == MOVE_ROTATE) {

                } else if (touchMode == MOVE || touchMode == MOVE_SCALE || touchMode == MOVE_SHOWALL) {
                    selectedCell.handleTouch(new PointF(downX, downY), action, showAll);// 取底色
                } else {
                    // 空白区域
                    touchMode = MOVE_NONE;
                }
            }
                break;
            case MotionEvent.ACTION_UP: {
                // Transforms run only outside MOVE_ROTATE, with a selection and an unlocked view.
                // Otherwise the gesture state is reset and the lock is released.
                if (touchMode != MOVE_ROTATE && (!getTokenList().hasNoSelection()) && selectedCell != null
                        && this.isLocked == false) {// 禁用资源
                    if (touchMode != MOVE_NONE) {// a valid touch
                        float lx = 0.0f;
                        float ly = 0.0f;
                        boolean flag = false;
                        float x;
                        float y;

                        // Total offset since touch-down, not since the last move event.
                        lx = event.getX() - downX;
                        ly = event.getY() - downY;
                        // Offsets are truncated to int first, so 4.9 px counts as 4 and still
                        // qualifies. Only MOVE mode reports onClick, and flag forwards that to
                        // onCellTransform as isClick.
                        if (Math.abs((int)lx) < 5 && Math.abs((int)ly) < 5) {
                            if (touchListener != null && touchMode == MOVE) {
                                touchListener.onClick();
                                flag = true;
                            }
                        }
                        // 显示编辑按钮状态
                        switch (touchMode) {
                            case MOVE: {

                                // Edge clamp: when the center has passed canvasWidth + halfWidth -
                                // 20 moving right, x becomes the distance from the down center to
                                // that limit. With canvasWidth 1080, halfWidth 100 and lastPoint.x
                                // 1000, the limit is 1160 and x is 160. Vertical limits use the
                                // view's top and bottom.
                                pivotPoint = selectedCell.getCenterPoint();
                                boolean flagX = false;
                                boolean flagY = false;
                                x = lx;
                                y = ly;
                                if (x != 0) {
                                    if (x > 0 && pivotPoint.x > canvasWidth + halfWidth - 20) {
                                        x = canvasWidth + halfWidth - 20 - lastPoint.x;
                                        flagX = true;
                                    } else if (x < 0 && pivotPoint.x < (-halfWidth) + 20) {
                                        x = -halfWidth + 20 - lastPoint.x;
                                        flagX = true;
                                    } else {
                                        x = 0.0f;
                                    }
                                }
                                if (y != 0) {
                                    if (y > 0 && pivotPoint.y > this.getBottom() + halfHeight - 20) {
                                        y = this.getBottom() + halfHeight - 20 - lastPoint.y;
                                        flagY = true;
                                    } else if (y < 0 && pivotPoint.y < this.getTop() - halfHeight + 20) {
                                        y = this.getTop() - halfHeight + 20 - lastPoint.y;
                                        flagY = true;
                                    } else {
                                        y = 0.0f;
                                    }
                                }
                                // The matrix is rebuilt from the saved matrix only when an edge
                                // was crossed, using the clamped value on that axis and the raw
                                // offset on the other. Otherwise the matrix left by the last
                                // ACTION_MOVE stays.
                                if (flagX || flagY) {

                                    Matrix m = new Matrix();
                                    m.set(selectedCell.getSavedMatrix());
                                    if (flagX && flagY) {
                                        m.postTranslate(x, y);
                                    } else if (flagY) {
                                        m.postTranslate(lx, y);
                                    } else {
                                        m.postTranslate(x, ly);
                                    }
                                    selectedCell.setMatrix(m);

                                    if (touchListener != null) {
                                        touchListener.onCellTransformDetail(touchMode, selectedCell.getCurrentMatrix(), lx, ly, 0.0f // scale
                                                , 0.0f // rotation
                                                , 0, selectedCell.getMatrixValues(), pivotPoint.x, pivotPoint.y, 0
                                                , 0, 0, showAll);// /for select

                                    }
                                    pivotPoint = selectedCell.getCenterPoint();
                                }
                            }
                                break;
                            // Snap check: delta is how far the finger's final angle lies from the
                            // reference angle. When it is within 8°, rotationAngle works out to
                            // baseAngle + angleOffset - startAngle, which is zero after a reset.
                            // For example, baseAngle 30, startAngle 40, angleOffset 10 and r 45
                            // give delta 5 and rotation 0, so only the scale is kept.
                            case MOVE_SCALE: {
                                float r = this.angleFromPoint(event, pivotPoint);
                                float delta = (r - selectedCell.baseAngle) - angleOffset;
                                if (Math.abs(delta) > 0.0f && Math.abs(delta) <= 8.0f) {
                                    cellDistance = this.distanceFromPoint(event, pivotPoint);
                                    cellScale = (cellDistance) / baseScaleDistance;
                                    rotationAngle = (r + (-delta)) - startAngle;
                                    Matrix m = new Matrix();
                                    m.set(selectedCell.getSavedMatrix());
                                    m.postScale(cellScale, cellScale, pivotPoint.x, pivotPoint.y);
                                    m.postRotate(rotationAngle, pivotPoint.x, pivotPoint.y);
                                    selectedCell.setMatrix(m);
                                    if (touchListener != null) {
                                        touchListener.onCellTransformDetail(touchMode, selectedCell.getCurrentMatrix(), 0.0f, 0.0f,
                                                cellScale, cellScale, rotationAngle, selectedCell.getMatrixValues(), pivotPoint.x,
                                                pivotPoint.y, 0.0f, 0.0, startAngle, showAll);
                                    }
                                }

                            }
                                break;
                            default:
                                break;
                        }
                        // Both move and scale gestures end with one onCellTransform and one
                        // onTouchFinished call, after any clamp or snap has been applied.
                        if (touchListener != null && touchMode == MOVE || touchListener != null
                                && touchMode == MOVE_SCALE) {
                            touchListener.onCellTransform(touchMode, selectedCell.getCurrentMatrix(), lx // dx
                                    , ly // dy
                                    , cellScale // scale
                                    , pivotPoint.x, pivotPoint.y, flag, showAll);

                        }
                        if (touchListener != null && touchMode == MOVE || touchListener != null
                                && touchMode == MOVE_SCALE) {
                            touchListener.onTouchFinished();
                        }
                        LogUtil.debug(null, "action up.... ");
                        // A tap needs the finger to stay within touchSlop for under 1000 ms. In
                        // practice only MOVE touches reach this point with the flag still set.
                        if (isTapCandidate && (System.currentTimeMillis() - touchTime) < 1000
                                && !getTokenList().hasNoSelection()) {
                            selectedCell.onTap();
                        }

                        // Any show-all touch shorter than 1000 ms toggles showAll, however far the
                        // finger moved.
                        if (touchMode == MOVE_SHOWALL && (System.currentTimeMillis() - touchTime) < 1000) {
                            if (showAll) {
                                showAll = false;
                            } else {
                                showAll = true;
                            }
                            if (touchListener != null) {
                                touchListener.onShowChanged(showAll);
                            }
                            invalidate();
                        }
                    } else {
                        // A touch that hit no region of the selected cell is reported as a blank
                        // touch with its coordinates.
                        if (null != touchListener) {
                            touchListener.onBlankTouch(event.getX(), event.getY());
                        }
                    }
                    touchMode = 0;
                    selectedCell = null;
                } else {
                    touchMode = 0;
                    selectedCell = null;
                    isLocked = false;
                }
            }
                break;
            // Only the first pointer's coordinates are read, so a second finger neither scales nor
            // ends the gesture.
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE: {

                if (touchMode != MOVE_NONE && touchMode != MOVE_ROTATE && selectedCell != null
                        && this.isLocked == false) {
                    // Tap candidacy is lost as soon as either axis drifts touchSlop or more from
                    // the down point.
                    if (isTapCandidate) {
                        int lx = (int)Math.abs(event.getX() - downX);
                        int ly = (int)Math.abs(event.getY() - downY);
                        if (lx < touchSlop && ly < touchSlop) {
                            // still tap candidate.
                        } else {
                            // cancel.
                            isTapCandidate = false;
                        }
                    }
                    Matrix m = new Matrix();
                    float x, y;
                    if (getTokenList().hasNoSelection()) {
                        break;
                    }
                    // An immovable cell still tracks tap candidacy but receives no transform.
                    if (!selectedCell.isMovable()) {
                        break;
                    }

                    switch (touchMode) {
                        // Translates the saved matrix by the total offset. The pivot is read
                        // before setMatrix, so the listener receives the center from before this
                        // step.
                        case MOVE:
                            x = event.getX() - downX;
                            y = event.getY() - downY;
                            LogUtil.debug("xxw3", "lx: " + x + " | ly: " + y);
                            if (x == 0 && y == 0) {
                                break;
                            }
                            pivotPoint = selectedCell.getCenterPoint();
                            m.set(selectedCell.getSavedMatrix());
                            m.postTranslate(x, y);
                            selectedCell.setMatrix(m);
                            if (touchListener != null) {
                                touchListener.onCellTransformDetail(touchMode, selectedCell.getCurrentMatrix(), x, y, 0.0f,
                                        // scale
                                        0.0f // rotation
                                        , 0, selectedCell.getMatrixValues(), pivotPoint.x, pivotPoint.y, 0
                                        , 0, 0, showAll);// /for select
                            }

                            this.invalidate();
                            break;
                        case MOVE_SCALE:
                            // Rotation is relative to the start angle, and scale is the ratio of
                            // the current to the starting distance from the pivot.
                            float r = this.angleFromPoint(event, pivotPoint);
                            rotationAngle = r - startAngle;
                            cellDistance = this.distanceFromPoint(event, pivotPoint);
                            cellScale = (cellDistance) / baseScaleDistance;
                            // 缩得过小时忽略
                            if (cellScale < 1.0f && cellDistance < 40.0f) {
                                break;
                            }
                            m.set(selectedCell.getSavedMatrix());
                            m.postScale(cellScale, cellScale, pivotPoint.x, pivotPoint.y);
                            m.postRotate(rotationAngle, pivotPoint.x, pivotPoint.y);
                            selectedCell.setMatrix(m);
                            // The same snap delta that ACTION_UP computes, passed to the listener
                            // as angleIncr.
                            float delta = (r - selectedCell.baseAngle) - angleOffset;
                            if (touchListener != null) {
                                touchListener.onCellTransformDetail(touchMode, selectedCell.getCurrentMatrix(), 0.0f, 0.0f,
                                        cellScale, cellScale, rotationAngle, selectedCell.getMatrixValues(), pivotPoint.x,
                                        pivotPoint.y, delta, 0.0, startAngle, showAll);
                            }

                            this.invalidate();
                            break;
                        default:
                    }
                }
            }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Expects at least four elements: x, y, width, height. A null array leaves the values
     * unchanged.
     */
    public void setBorder(int[] border) {
        if (border == null) {
            return;
        }
        borderX = border[0];
        borderY = border[1];
        borderWidth = border[2];
        borderHeight = border[3];
        LogUtil.debug("xxw1", "x=" + borderX + "---y=" + borderY + "---w=" + borderWidth + "---h=" + borderHeight);
    }

    /**
     * 设置参数true为要显示预览效果，false为不显示预览效果.<br>
     * 
     * 
     */
    public void setIsDrawShow(boolean isDrawShow) {

        this.isDrawShow = isDrawShow;
        if (null != tokenList) {
            for (FreeCell fc : tokenList) {
                fc.drawShow = false;
            }
            if (isDrawShow) {
                FreeCell cell = tokenList.getSelectedCell();
                if (cell != null) {
                    cell.drawShow = isDrawShow;
                }
            }
            invalidate();
        }
    }

    /**
     * Applies the same drawShow value to every cell in the active list.
     */
    public void setIsDrawShowAll(boolean isDrawShow) {

        this.isDrawShow = isDrawShow;
        if (null != tokenList) {
            for (FreeCell fc : tokenList) {
                fc.drawShow = isDrawShow;
            }
            invalidate();
        }
    }

    public void setResetLayout(boolean resetLayout) {
        this.resetLayout = resetLayout;
    }

    /**
     * Reuses the list stored under the tag or creates and stores a new one. A new list has none of
     * the invalidate listeners that initView registers on its own list.
     */
    public void setTokenList(String tag) {

        if (tokenListMap.get(tag) != null) {
            tokenList = tokenListMap.get(tag);
        } else {
            tokenList = new TokenList(this);
            tokenListMap.put(tag, tokenList);
        }
    }

    /**
     * Reads the screen size, then allocates the offscreen buffer, creates the first token list and
     * wires its listeners, and decodes the button bitmaps.
     */
    private void initView(Context context) {
        touchSlop = 3;
        canvasWidth = VideoEditorApplication.getScreenDimension(context, true);
        canvasHeight = VideoEditorApplication.getScreenDimension(context, false);

        // On OutOfMemoryError a toast is shown and drawCanvas stays null; onDraw then tries the
        // allocation again.
        try {
            if (drawBitmap == null) {
                drawBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
            }
        } catch (OutOfMemoryError error) {
            ToastUtil.show(R.string.export_outofmemory, -1, 0);
        }
        if (drawBitmap != null) {
            drawCanvas = new Canvas(drawBitmap);
        }
        this.tokenList = new TokenList(this);

        if (tokenList != null) {
            // Selection changes, additions and removals each trigger a redraw.
            tokenList.addSelectionListener(new TokenList.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(FreeCell newSelection) {
                    invalidate();
                }
            });

            tokenList.addCellChangeListener(new TokenList.OnCellChangeListener() {
                @Override
                public void onCellRemoved(FreeCell cell) {
                    invalidate();
                }

                @Override
                public void onCellAdded(FreeCell cell) {
                    invalidate();
                }
            });
        }

        if (rotateBitmap == null) {
            rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.draw_btn_rotate);
        }
        if (deleteBitmap == null) {
            deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.draw_btn_delete);
        }
    }

    /**
     * get distance between event and given point.
     * 
     * @param event
     *            MotionEvent.
     * @param point
     *            PointF.
     * @return distance.
     */
    private float distanceFromPoint(MotionEvent event, PointF point) {
        // Straight-line distance, e.g. an offset of (3, 4) from the point gives 5.
        float dx = (event.getX() - point.x);
        float dy = (event.getY() - point.y);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * init rotation.
     * 
     * @param cell
     *            Cell.
     * @return rotation.
     */
    public float initCellScale(FreeCell cell) {
        // Sets the cell's baseAngle the way the first scale touch would, and clears resetAngle so
        // the next ACTION_DOWN keeps it. The same angle is returned.
        pivotPoint = cell.getCenterPoint();
        RectF rect = cell.getScaleRect();
        float rotation = this.angleBetween(rect.centerX(), rect.centerY(), pivotPoint);
        cell.baseAngle = rotation;
        cell.resetAngle = false;
        return rotation;
    }

    /**
     * set offset during add cell.
     * 
     * @param x
     *            offset x.
     * @param y
     *            offset y.
     */
    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * add cell to the token list.
     * 
     * @param cell
     *            FreeCell to add.
     */
    public void addCell(FreeCell cell, boolean initPosition) {
        // A cell with no list adopts the active one; a cell bound to a different list is rejected
        // with RuntimeException.
        if (cell.getTokenList() == null) {
            cell.setTokenList(tokenList);
        } else {
            if (this.tokenList != cell.getTokenList()) throw new RuntimeException("bad token list");
        }
        tokenList.addCell(cell);
        LogUtil.info("xxw2", "FreeCell centerX:" + centerX + "  | centerY:" + centerY);
        LogUtil.info("xxw2", "FreeCell centerTmpX:" + lastCenterX + "  | centerTmpY:" + lastCenterY);
        // Cells are placed only when initPosition is true and the view center is known, meaning
        // both values are above zero after layout or setCenter. Types 0 and 3 start at the stored
        // offset; other types start at the view center.
        cell.setInitPosition(initPosition);
        if (initPosition && this.centerX > 0 && this.centerY > 0) {
            if (cell.type == 0 || cell.type == 3) {
                // 初始化移動中心點
                cell.setCenter((int)offsetX, (int)offsetY);
            } else {
                cell.setCenter(this.centerX, this.centerY);
            }
            // lastCenterX and lastCenterY are written only when they are unset or differ from the
            // current center.
            if (lastCenterX == 0 && lastCenterY == 0 || centerX != lastCenterX || centerY != lastCenterY) {
                lastCenterX = centerX;
                lastCenterY = centerY;
            }

        }

        // Any text change on the cell redraws the view.
        cell.setOnTextChangeListener(new FreeCell.OnTextChangeListener() { // 當text之類有改變，重繪
            public void onTextChanged(String text) {
                invalidate();
            }
        });

        invalidate();
    }

    /**
     * get angle from point and the finger.
     * 
     * @param event
     *            MotionEvent.
     * @param point
     *            PointF.
     * @return angle from point and the finger.
     */
    private float angleFromPoint(MotionEvent event, PointF point) {
        // Returns degrees in the range -180 to 180. Screen y grows downward, so a finger straight
        // below the point gives 90 and positive angles turn clockwise.
        double deltaX = (event.getX() - point.x);
        double deltaY = (event.getY() - point.y);
        double radius = Math.atan2(deltaY, deltaX);
        return (float)Math.toDegrees(radius);
    }

    /**
     * get angle between two points.
     * 
     * @param x1
     *            x of point1.
     * @param y1
     *            y of point1.
     * @param point
     *            PointF of point2.
     * @return angle from point2 to point1.
     */
    private float angleBetween(float x1, float y1, PointF point) {
        // The same atan2 angle as angleFromPoint, but for a fixed point instead of the finger.
        double deltaX = (x1 - point.x);
        double deltaY = (y1 - point.y);
        double radius = Math.atan2(deltaY, deltaX);
        return (float)Math.toDegrees(radius);
    }

    /**
     * Every constructor runs initView, so the buffer, token list and button bitmaps exist before
     * first layout.
     */
    public FreePuzzleView(Context context) {

        super(context);
        initView(context);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Stores the position as the add offset before creating the cell.
     */
    public FreeCell addTextCellAt(String text, int[] sizes, int colorIndex, int fontIndex, float x, float y) {
        setOffset(x, y);
        return this.addTextCell(text, sizes, colorIndex, fontIndex);
    }

    /**
     * add Text Cell.
     * 
     * @param text
     *            String of text.
     * @param sizes
     *            size values of the cell.
     * @param colorIndex
     *            color index of text.
     * @param fontIndex
     *            font index of text.
     */
    public FreeCell addTextCell(String text, int[] sizes, int colorIndex, int fontIndex) {
        // Null or empty text throws. The new cell is selected before it is added, so selection
        // listeners fire first and addCell then places it.
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("text can not be null");
        }
        FreeCell titleCell = new FreeCell(tokenList, text, sizes, colorIndex, fontIndex);
        tokenList.setSelectedCell(titleCell);
        addCell(titleCell, true);

        return titleCell;
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * onCellTransformDetail fires on each move step and on corrected up transforms;
     * onCellTransform and onTouchFinished fire once per move or scale gesture at ACTION_UP.
     */
    public static interface TouchListener {
        void onTouchFinished();

        void onBlankTouch(float x, float y);

        void onCellTransform(int touchMode, Matrix currentImageMatrix, float dx, float dy, float scale,
                float centerX, float centerY, boolean isClick, boolean showAll);

        void onCellTransformDetail(int touchMode, Matrix currentImageMatrix, float dx, float dy,
                float scale, float scaleY, float degree, float[] matrixValues, float centerX, float centerY,
                float angleIncr, double sinFinal, float startAngle, boolean showAll);

        void onShowChanged(boolean showAll);

        void onCellSelected(boolean showAll);

        void onClick();
    }

    /**
     * Touch modes; the value zero means no gesture is active.
     */
    protected static final int MOVE = 1;
    protected static final int MOVE_ROTATE = 2;
    protected static final int MOVE_SCALE = 3;
    protected static final int MOVE_NONE = 4;
    protected static final int MOVE_SHOWALL = 5;

    public void setCenter(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * Starts from the saved matrix unless either center coordinate is exactly zero, in which case
     * it starts from the identity matrix.
     */
    public void moveSelectedTo(float px, float py) {
        Matrix m = new Matrix();

        FreeCell cell = tokenList.getSelectedCell();
        if (cell == null) {
            return;
        }
        cell.saveMatrix();
        pivotPoint = cell.getCenterPoint();
        if ((pivotPoint.x != 0) && (pivotPoint.y != 0)) {
            m.set(cell.getSavedMatrix());
        }
        moveCellTo(cell, m, px, py, 1);
    }

    /**
     * 移动Cell到新的位置.
     * 
     * @param cell
     *            : selected cell wo wish to move.
     * @param m
     *            : matrix of wish to transform.
     * @param cellcenterX
     *            : the new position x.
     * @param cellcenterY
     *            : the new position y.
     * @param i
     *            : recursive counter.
     */
    public void moveCellTo(FreeCell cell, Matrix m, float cellcenterX, float cellcenterY, int i) {
        // Translates by the gap between the target and the current pivot, then re-measures the
        // center. It repeats while the y gap remains, for at most four passes in total when
        // started with i at 1. The matrix and pivotPoint accumulate across passes.
        float deltax = cellcenterX - pivotPoint.x;
        float deltay = cellcenterY - pivotPoint.y;
        m.postTranslate(deltax, deltay);
        cell.setMatrix(m);
        pivotPoint = cell.getCenterPoint();
        LogUtil.debug("xxw3", "mid" + i + " ：" + pivotPoint.x + " | " + pivotPoint.y + "| centerX:" + cellcenterX
                + "| centerY");
        if (++i < 5 && pivotPoint.y != cellcenterY) {
            moveCellTo(cell, m, cellcenterX, cellcenterY, i);
        }
    }

    /**
     * Scales and rotates the selected cell about its center, starting from its current matrix. It
     * requires a selection; a null cell throws.
     */
    public void transformSelected(float sx, float sy, float angle2) {
        FreeCell cell = tokenList.getSelectedCell();
        cell.saveMatrix();
        pivotPoint = cell.getCenterPoint();
        Matrix m = new Matrix();
        m.set(cell.getSavedMatrix());

        m.postScale(sx, sy, pivotPoint.x, pivotPoint.y);
        m.postRotate(angle2, pivotPoint.x, pivotPoint.y);
        cell.setMatrix(m);

        invalidate();
    }

    /**
     * Current scale-handle angle minus the cell's baseAngle, e.g. 75° minus 30° gives 45°. It also
     * moves pivotPoint to the cell center.
     */
    public float getRotationDelta(FreeCell cell) {
        pivotPoint = cell.getCenterPoint();
        RectF rect = cell.getScaleRect();
        return angleBetween(rect.centerX(), rect.centerY(), pivotPoint) - cell.baseAngle;
    }

    /**
     * Acts only while showAll is set: it clears showAll, releases the lock and redraws.
     */
    public void cancelEditing() {
        if (showAll) {
            showAll = false;
            isLocked = false;
            this.invalidate();
        }

    }

    /**
     * Holds cells in insertion order with one optional selection and plain listener lists. The
     * view's context must be an Activity, or the constructor throws ClassCastException.
     */
    public static final class TokenList implements Iterable<FreeCell> {
        private FreeCell selectedCell;
        private LinkedList<FreeCell> cells = new LinkedList<FreeCell>();
        private ArrayList<OnCellChangeListener> cellChangeListeners = new ArrayList<OnCellChangeListener>();
        private ArrayList<OnSelectionChangedListener> selectionListeners = new ArrayList<OnSelectionChangedListener>();
        private FreePuzzleView puzzleView;
        private Activity activity;

        public TokenList(FreePuzzleView view) {
            puzzleView = view;
            activity = (Activity) puzzleView.getContext();
            Collections.synchronizedCollection(cells);
        }

        public Activity getActivity() {
            return activity;
        }

        public FreePuzzleView getPuzzleView() {
            return puzzleView;
        }

        /**
         * Null throws. A selected cell is deselected first, with notification, and removal
         * listeners run while the cell is still in the list. The return value tells whether the
         * cell was present.
         */
        public boolean removeCell(FreeCell cell) {
            if (cell == null) {
                throw new NullPointerException("cannot remove null cell");
            }
            if (cell.equals(selectedCell)) {
                selectedCell = null;
                for (OnSelectionChangedListener listener : selectionListeners) {
                    listener.onSelectionChanged(selectedCell);
                }
            }
            for (OnCellChangeListener listener : cellChangeListeners) {
                listener.onCellRemoved(cell);
            }
            return cells.remove(cell);
        }

        /**
         * Empties the list without notifying listeners and without changing the selection.
         */
        public void clear() {
            cells.clear();
        }

        /**
         * 按Cell类型通知对应的监听.
         */
        public void dispatchCellTap(FreeCell cell) {
            // Routes a tap to the static listener for the cell's type; types without a listener,
            // or unknown types, are ignored.
            switch (cell.type) {
                case 0:
                    if (textCellListener != null) {
                        textCellListener.onCellTapped(cell);
                    }
                    break;
                case 1:
                    if (imageCellListener != null) {
                        imageCellListener.onCellTapped(cell);
                    }
                    break;
                case 2:
                    if (stickerCellListener != null) {
                        stickerCellListener.onCellTapped(cell);
                    }
                    break;
                case 3:
                    if (textCellListener != null) {
                        textCellListener.onCellTapped(cell);
                    }
                    break;
                case 4:
                    if (cellEventListener != null) {
                        cellEventListener.onCellTapped(cell);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Only a null-to-null change is skipped. Selecting the same cell again still notifies
         * every listener.
         */
        public final void setSelectedCell(FreeCell cell) {
            if (cell == null && selectedCell == null) {
                return;
            }
            selectedCell = cell;
            for (OnSelectionChangedListener listener : selectionListeners) {
                listener.onSelectionChanged(selectedCell);
            }
        }

        @Override
        public Iterator<FreeCell> iterator() {
            return cells.iterator();
        }

        public void addCellChangeListener(OnCellChangeListener listener) {
            cellChangeListeners.add(listener);
        }

        public boolean isSelected(FreeCell cell) {
            return cell == selectedCell;
        }

        /**
         * Selects the first cell matching both type and id. With no match, the selection becomes
         * null, which notifies listeners if a cell was selected.
         */
        public void selectCell(int type, int id) {
            Iterator<FreeCell> iterator = cells.iterator();
            FreeCell cell;
            do {
                if (!iterator.hasNext()) {
                    cell = null;
                    break;
                }
                cell = iterator.next();
            } while (cell.type != type || id != cell.id);
            setSelectedCell(cell);
        }

        /**
         * 查找指定位置的Cell，未直接命中时在扩大的范围内查找.
         */
        public FreeCell findCellAt(int type, int excludeId, int position, float x, float y) {
            Matrix matrix = new Matrix();
            // Works out to half the screen width, e.g. 1080 × 9 / 6 / 3 = 540 px.
            float range = VideoEditorApplication.getScreenDimension(VideoEditorApplication.getInstance(), true) * 9.0F / 6.0F / 3.0F;
            FreeCell hitCell = null;
            FreeCell nearCell = null;
            for (FreeCell cell : cells) {
                if (cell.type == type && (excludeId != cell.id && position >= cell.rangeStart && position <= cell.rangeEnd)) {
                    RectF bounds = cell.getBounds();
                    if (bounds.contains(x, y)) {
                        matrix.reset();
                        matrix.set(cell.getCurrentMatrix());
                        matrix.invert(matrix);
                        float[] p = new float[2];
                        matrix.mapPoints(p, new float[] {
                                x, y
                        });
                        if (p[0] > 0.0F && p[0] < cell.getWidth() && p[1] > 0.0F && p[1] < cell.getHeight()
                                && (hitCell == null || cell.id > hitCell.id)) {
                            hitCell = cell;
                        }
                    }
                    // Near matching runs only while no direct hit has been found so far. The
                    // bounds are grown by range and kept 20 px inside the screen, and ties again
                    // go to the highest id.
                    if (hitCell == null) {
                        bounds.left -= range;
                        if (bounds.left < 20.0F) {
                            bounds.left = 20.0F;
                        }
                        bounds.right += range;
                        if (bounds.right > VideoEditorApplication.getScreenDimension(VideoEditorApplication.getInstance(), true)) {
                            bounds.right = VideoEditorApplication.getScreenDimension(VideoEditorApplication.getInstance(), true) - 20;
                        }
                        bounds.top -= range;
                        if (bounds.top < 20.0F) {
                            bounds.top = 20.0F;
                        }
                        bounds.bottom += range;
                        if (bounds.bottom > VideoEditorApplication.getScreenDimension(VideoEditorApplication.getInstance(), false)) {
                            bounds.bottom = VideoEditorApplication.getScreenDimension(VideoEditorApplication.getInstance(), false) - 20;
                        }
                        if (bounds.contains(x, y) && (nearCell == null || cell.id > nearCell.id)) {
                            nearCell = cell;
                        }
                    }
                }
            }
            // A direct hit always beats a near match; with neither, null is returned.
            if (hitCell == null) {
                return nearCell;
            }
            return hitCell;
        }

        public final FreeCell getSelectedCell() {
            return selectedCell;
        }

        public boolean hasNoSelection() {
            return selectedCell == null;
        }

        public void addSelectionListener(OnSelectionChangedListener listener) {
            selectionListeners.add(listener);
        }

        /**
         * Null throws. The cell is appended at the end and each change listener is told after it
         * is in the list.
         */
        public void addCell(FreeCell cell) {
            if (cell == null) {
                throw new NullPointerException("cell cannot be null");
            }
            cells.addLast(cell);
            for (OnCellChangeListener listener : cellChangeListeners) {
                listener.onCellAdded(cell);
            }
        }

        public interface OnSelectionChangedListener {
            void onSelectionChanged(FreeCell newSelection);
        }

        public interface OnCellChangeListener {
            void onCellRemoved(FreeCell cell);

            void onCellAdded(FreeCell cell);
        }
    }

}
