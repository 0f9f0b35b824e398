/*
 * Puts editable overlay cells over the video preview and turns touches into matrix changes on the
 * focused one. Cells are kept per kind in TokenLists inside map_tokenList. setTokenList chooses
 * the current list, which every add, update, drawing and touch path then uses, and each list's
 * token is the cell being edited. The add*FreeCell methods build a cell through addText, place it
 * from the entity's offset, rotation and stored matrix, and write the final matrix back into the
 * entity. onTouchEvent hit-tests the token's handles on ACTION_DOWN, rebuilds the matrix from the
 * state saved at that down on every move, clamps it on ACTION_UP and reports each step through
 * OnCellDateListener, sharing touchMode, mFreeCell and mid between steps. onDraw paints the cells
 * through an offscreen bitmap and adds dashed guide lines while a gesture snaps.
 */
package com.obsavel.libenjoyvideoeditor.view;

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
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.database.entity.FxMoveDragEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import app.common.DensityUtil;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;

import device.info.ScreenInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import enjoy.log.EditorConfig;
import enjoy.log.Logger;

/**
 * View that shows the editable cells (text, stickers, mosaic, fx ...) and
 * handles dragging, rotating, scaling, deleting and mirroring them.
 */
@SuppressLint("NewApi")
public class FreePuzzleView extends View
{
    // keys of the token lists kept in map_tokenList
    private final String TOKEN_LIST_KEY_TEXT = "FreePuzzleViewTextEntity";
    /**
     * Each key selects one TokenList in map_tokenList through setTokenList, so cells of different
     * kinds are stored, focused and iterated separately. Only the list selected last is drawn by
     * onDraw and receives touches.
     */
    private final String TOKEN_LIST_KEY_DYNAL_TEXT = "FreePuzzleViewDynalTextEntity";
    private final String TOKEN_LIST_KEY_MOSAIC = "FreePuzzleViewMosaicEntity";
    private final String TOKEN_LIST_KEY_FX = "FreePuzzleViewFxEntity";
    private final String TOKEN_LIST_KEY_STICKER = "FreePuzzleViewStickerEntity";
    private final String TOKEN_LIST_KEY_DRAW = "FreePuzzleViewDrawEntity";
    private final String TOKEN_LIST_KEY_GIF = "FreePuzzleViewGifEntity";
    private final String TOKEN_LIST_KEY_VIDEO = "FreePuzzleViewVideoEntity";
    private final String TOKEN_LIST_KEY_MARK_TEXT = "FreePuzzleViewMarkTextEntity";
    private final String TOKEN_LIST_KEY_MARK_STICKER = "FreePuzzleViewMarkStickerEntity";

    /**
     * Touch modes stored in touchMode. ACTION_DOWN picks one by hit-testing the focused cell's
     * handles, and ACTION_MOVE applies DRAG, CENTER_ROTATE or SCALE. ACTION_UP resets the mode to
     * NONE. TOUCH_CELL marks a down that hit no handle, while DELETE_CELL and MIRROR act at once
     * on the down and make the rest of the gesture inert.
     */
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int DELETE_CELL = 2;
    public static final int CENTER_ROTATE = 3;
    public static final int TOUCH_CELL = 4;
    public static final int TOUCH_DRAG = 5;
    public static final int SCALE = 6;
    public static final int MIRROR = 7;

    /**
     * Pixel distance, set to 3 in init, that a finger may move on either axis and still count as a
     * tap. ACTION_MOVE checks it against the down position to clear onClick.
     */
    private int touchSlop;

    /**
     * Handle icons decoded in init and recycled by release(). dragNormalBitmap and
     * dragSelectBitmap are decoded from the same drawable, so both drag states show the same
     * picture.
     */
    private Bitmap dragNormalBitmap;
    private Bitmap dragSelectBitmap;
    private Bitmap deleteBitmap;
    private Bitmap scaleBitmap;
    private Bitmap mirrorBitmap;
    private Bitmap rotateBitmap;
    private Bitmap flatBitmap;

    /**
     * The pinch detector exists only when isUseGesture is true. While a pinch is active,
     * mIsMultiPointerScaled makes onTouchEvent return before its single-finger handling.
     * mLastScaleFactor holds the factor seen on the previous onScale call. mCurRotationTmp is the
     * last handle angle computed during CENTER_ROTATE, and pinch updates pass it along unchanged.
     */
    private ScaleGestureDetector mScaleGestureDetector;
    private boolean mIsMultiPointerScaled;
    private float mLastScaleFactor;
    private float mCurRotationTmp;

    public FreePuzzleView(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * Field initializers run before this body, so isUseGesture is overwritten here before init
     * reads it to decide whether to build the scale detector. The other constructors keep the
     * initializer's true. A null argument throws NullPointerException when it is unboxed.
     */
    public FreePuzzleView(Context context, Boolean _isUseGesture)
    {
        super(context);
        isUseGesture = _isUseGesture;
        init(context);
    }

    public FreePuzzleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FreePuzzleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real size or position change does anything. It cancels any touch mode. When
        // resetLayout is set, it also recomputes the view center, restretches every background to
        // the new size, and re-centers cells that asked for it. resetLayout is cleared afterwards,
        // so this happens once until setResetLayout(true) is called.
        if (changed)
        {
            touchMode = NONE;
            if (resetLayout)
            {
                // The center comes from the layout bounds: for left 0 and right 1080 it is 540.
                // addFreeCell uses it to place new cells of types it does not place by offset.
                centerX = (left + right) / 2;
                centerY = (top + bottom) / 2;
                // Background setScale
                for (Iterator<BackgroudCell> itRes = background.iterator(); itRes
                        .hasNext();)
                {
                    BackgroudCell cell = itRes.next();
                    // Stretches each background to the view on both axes independently. For
                    // example, a 540x960 bitmap in a 1080x1920 view gets scale (2, 2). The aspect
                    // ratio changes whenever the two ratios differ.
                    float scaleWidth = (float) getWidth()
                            / cell.bitmap.getWidth();
                    float scaleHeigh = (float) getHeight()
                            / cell.bitmap.getHeight();
                    cell.matrix.setScale(scaleWidth, scaleHeigh);
                }
                // FXCell setCenter
                for (FreeCell fc : tokenList)
                {
                    // move the FXCell to center
                    if (fc.isTranslateToCenter())
                    {
                        fc.translateToCenter(centerX, centerY);
                    }
                }
                resetLayout = false;
                Logger logger = Logger.INSTANCE;
                EditorConfig config = EnVideoEditor.INSTANCE;
                logger.log(config.getLogCategory(), "xxw2",
                        "onLayout changed:" + changed + " | resetLayout:"
                                + resetLayout);
                logger.log(config.getLogCategory(), "xxw2",
                        "onLayout centerX:" + centerX + "  | centerY:"
                                + centerY);
                logger.log(config.getLogCategory(), "xxw2",
                        "onLayout centerTmpX:" + centerTmpX + "  | centerTmpY:"
                                + centerTmpY);

            }
        }
    }

    /**
     * 改变centerX,centerY
     */
    public void setCenterXY(int centerX, int centerY)
    {
        // Overrides the center used by later addFreeCell calls. Existing cells are not moved and
        // no redraw is requested.
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * 清空画布
     */
    public void clearScreen()
    {
        // Wipes the offscreen bitmap by painting it with CLEAR, then restores SRC so the shared
        // paint draws normally again. Does nothing until init has produced a canvas.
        if (paint != null && mCanvas != null)
        {
            paint.setXfermode(clearMode);
            mCanvas.drawPaint(paint);
            paint.setXfermode(srcMode);
        }
    }

    /**
     * Reset touch mode 重置模式
     */
    public void resetMode()
    {
        touchMode = NONE;
    }

    /**
     * Moves the text cells up by their content top.
     */
    public void clearOffset()
    {
        // Only cells whose getText() is non-null are shifted, by their content top. Both this
        // method and restoreOffset edit the live matrix in place, so calls must be paired with
        // unchanged content tops to return cells exactly.
        for (FreeCell fc : tokenList)
        {
            if (fc.getText() != null)
            {
                fc.getMatrix().postTranslate(0, -fc.getContentTop());
            }
        }
        invalidate();
    }

    /**
     * Moves the text cells back down by their content top, undoing
     * clearOffset().
     */
    public void restoreOffset()
    {
        for (FreeCell fc : tokenList)
        {
            if (fc.getText() != null)
            {
                fc.getMatrix().postTranslate(0, fc.getContentTop());
            }
        }
        invalidate();
    }

    public void addBackground(Bitmap backgrounBitmap)
    {
        // Passing the current size as the position always lands in the append branch of the
        // overload.
        addBackground(background.size(), backgrounBitmap);
    }

    public void addBackground(int position, Bitmap bitmap)
    {
        BackgroudCell backgroudCell = new BackgroudCell();
        backgroudCell.bitmap = bitmap;
        backgroudCell.matrix = new Matrix();
        // The scale comes from the current view size. A background added before layout, while
        // getWidth() is 0, gets a zero scale until onLayout restretches it with resetLayout set.
        float scaleWidth = (float) getWidth() / bitmap.getWidth();
        float scaleHeight = (float) getHeight() / bitmap.getHeight();
        backgroudCell.matrix.setScale(scaleWidth, scaleHeight);

        // A position inside the list replaces the entry there. With size 3 and position 1, the
        // remove leaves size 2 and the add goes to index 1. With position 2, the remove leaves
        // size 2, so the append branch places it at index 2 again. A position past the end appends
        // without removing anything.
        if (background.size() > position)
        {
            background.remove(position);
        }

        if (background.size() > position)
        {
            background.add(position, backgroudCell);
        }
        else
        {
            background.add(backgroudCell);
        }

        invalidate();
    }

    public void clearBackground()
    {
        background.clear();
    }

    /**
     * 获取当前cell的中心点
     */
    public void getPointCenter()
    {
        tokenList.getToken().getCenter();
    }

    /**
     * Add a FreeCell to the current token list
     */
    public void addFreeCell(FreeCell fc, boolean isTranslateToCenter)
    {
        // A cell built for another TokenList is rejected, so every cell in a list refers back to
        // that list. A cell with no list is adopted by the current one.
        if (fc.getTokenList() == null)
        {
            fc.setTokenList(tokenList);
        }
        else if (tokenList != fc.getTokenList())
        {
            throw new RuntimeException("bad token list");
        }
        tokenList.add(fc);
        Logger logger = Logger.INSTANCE;
        EditorConfig config = EnVideoEditor.INSTANCE;
        logger.log(config.getLogCategory(), "xxw2",
                "FreeCell centerX:" + centerX + "  | centerY:" + centerY);
        logger.log(config.getLogCategory(), "xxw2",
                "FreeCell centerTmpX:" + centerTmpX + "  | centerTmpY:"
                        + centerTmpY);

        fc.setTranslateToCenter(isTranslateToCenter);
        // Positioning happens only once the view center is known, meaning both coordinates are
        // above 0. Types 0, 8, 3, 5 and 7 go to the offset last stored by setInitOffsetXY, which
        // the entity-based adders fill from their entity. Every other type goes to the view
        // center.
        if (isTranslateToCenter && centerX > 0 && centerY > 0)
        {
            if (fc.type == 0 || fc.type == 8 || fc.type == 3 || fc.type == 5
                    || fc.type == 7)
            {
                fc.translateToCenter((int) initOffsetX, (int) initOffsetY);
            }
            else
            {
                fc.translateToCenter(centerX, centerY);
            }
            // centerTmpX and centerTmpY are static, so they hold the last center used by any
            // instance. They are refreshed when unset or when they differ from this view's center.
            if (centerTmpX == 0 && centerTmpY == 0
                    || centerX != centerTmpX
                    || centerY != centerTmpY)
            {
                centerTmpX = centerX;
                centerTmpY = centerY;
            }
        }
        // A cell's own text, bitmap or visibility changes only trigger a redraw here. Data
        // callbacks to the editor come from onTouchEvent through OnCellDateListener.
        fc.setOnCellChangedListener(new FreeCell.OnCellChangedListener()
        {

            @Override
            public void onTextChanged(String text)
            {
                invalidate();
            }

            @Override
            public void onBitmapChanged(Bitmap bmp)
            {
                invalidate();
            }

            @Override
            public void onCellVisibilityChanged(boolean visible)
            {
                invalidate();
            }
        });

        invalidate();
    }

    /**
     * Add bitmap to the list freecell
     */
    public FreeCell addBitmap(Bitmap bitmap)
    {
        // Unlike addBlankCell and addText, the cell is added to the list before it becomes the
        // token. Token listeners therefore fire after the cell is already in the list.
        FreeCell cell = new FreeCell(tokenList, bitmap);
        addFreeCell(cell, true);
        tokenList.setTokenCell(cell);
        return cell;
    }

    public FreeCell addBlankCell(RectF rateSize)
    {
        FreeCell cell;
        cell = new FreeCell(tokenList, rateSize);
        tokenList.setTokenCell(cell);
        addFreeCell(cell, true);
        return cell;
    }

    /**
     * Add text to the FreeCell listTokenCell
     */
    public FreeCell addText(String text, int[] border, int type)
    {
        return addText(text, border, type, 0);
    }

    public FreeCell addText(String text, int[] border, int type,
            int effect_mode, float offset_x, float offset_y)
    {
        // The offset is stored before the cell is built, because addFreeCell places type 0, 3, 5,
        // 7 and 8 cells at it.
        setInitOffsetXY(offset_x, offset_y);
        return addText(text, border, type, effect_mode);
    }

    public FreeCell addText(String text, int[] border, int type, int effect_mode)
    {
        FreeCell cell;
        // An empty or null title throws. The mosaic, fx and sticker adders pass "s" and so never
        // reach this branch.
        if (TextUtils.isEmpty(text))
        {
            throw new IllegalArgumentException("text can not be null");
        }
        else
        {
            cell = new FreeCell(tokenList, text, border, type, effect_mode);
            // The new cell becomes the token before addFreeCell runs. It is therefore the focused
            // cell that setCenterMatrix and the touch code act on right after.
            tokenList.setTokenCell(cell);
            addFreeCell(cell, true);
        }
        return cell;
    }

    /**
     * Add textBitmap to the FreeCell listTokenCell
     */
    public FreeCell addTextBitmap(String text, Bitmap bitmap)
    {
        FreeCell cell = new FreeCell(tokenList, text, bitmap);
        tokenList.setTokenCell(cell);
        addFreeCell(cell, true);
        return cell;
    }

    /**
     * delete the FreeCell tokenCell
     */
    public void deleteFreeCell()
    {
        // TokenList.remove clears the token when it removes it. Every cell is then hidden, so
        // nothing is drawn or touchable until setIsShowCurFreeCell(true) is called.
        rotationChange = 0;
        if (tokenList != null)
        {
            FreeCell focusToken = tokenList.token;
            if (focusToken != null)
            {
                tokenList.remove(focusToken);
                hideFreeCell();
            }
        }
    }

    /**
     * hide all the FreeCells
     */
    public void hideFreeCell()
    {
        // Clears the view flag that gates onDraw and onTouchEvent, as well as each cell's own
        // flag.
        isDrawShow = false;
        if (tokenList != null)
        {
            Iterator<FreeCell> it = tokenList.iterator();
            while (it.hasNext())
            {
                FreeCell fc = it.next();// 遍历
                fc.isDrawShow = false;
            }
            invalidate();
        }
    }

    public void removeTokenList(String tokenList_key)
    {
        map_tokenList.remove(tokenList_key);
    }

    public boolean isTouchDrag()
    {
        return isTouchDrag;
    }

    /**
     * 设置是否可触摸拖动
     */
    public void setTouchDrag(boolean isTouchDrag)
    {
        // Only the current token is locked or unlocked. Cells that become the token later keep
        // their own lock state. ACTION_MOVE also checks isTouchDrag before moving anything.
        this.isTouchDrag = isTouchDrag;
        FreeCell token = tokenList.token;
        if (token != null)
        {
            token.setLock(!isTouchDrag);
        }
    }

    /**
     * 设置是否显示某freecell
     */
    public void setIsShowCurFreeCell(boolean isDrawShow)
    {
        // Every cell loses its flag first, then only the token gets it back, so at most one cell
        // is marked to show. Passing false also makes the view stop drawing and taking touches.
        this.isDrawShow = isDrawShow;
        if (tokenList != null)
        {
            Iterator<FreeCell> it = tokenList.iterator();
            while (it.hasNext())
            {
                FreeCell fc = it.next();// 遍历
                fc.isDrawShow = false;
            }
            if (isDrawShow)
            {
                FreeCell token = tokenList.getToken();
                if (token != null)
                {
                    token.isDrawShow = isDrawShow;
                }
            }
            invalidate();
        }
    }

    public void setDragSelectNot()
    {
        // Both variants act only while drag-select is on. This one lets later moves and ups act on
        // the cell again. setDragSelectNotVideoStop instead sets isDragVideoStop: ACTION_MOVE then
        // ignores the gesture, and the next ACTION_UP only resets state and clears the flag.
        if (isDragSelect)
        {
            isDragSelect = false;
            isDragVideoStop = false;
            invalidate();
        }
    }

    public void setDragSelectNotVideoStop()
    {
        if (isDragSelect)
        {
            isDragSelect = false;
            isDragVideoStop = true;
            invalidate();
        }
    }

    public void setResetLayout(boolean resetLayout)
    {
        this.resetLayout = resetLayout;
    }

    /**
     * Editor-side callbacks raised from onTouchEvent and the pinch detector. onDownDateChanged
     * fires on rotate, drag, body and scale hits at ACTION_DOWN, and onDateChanged fires on every
     * matrix change. onUpDateChanged followed by onUp fires when a drag, rotate or pinch ends.
     * onClick fires on a short drag tap. onDragSelect and onTouchScale fire when those toggles
     * flip. onTouchCell fires when the down missed every handle.
     */
    public static interface OnCellDateListener
    {
        public void onDateChanged(CellData cellData);

        public void onUpDateChanged(CellData cellData);

        public void onClick();

        public void onDownDateChanged(boolean isDragSelect);

        public void onDragSelect(boolean isDragSelect);

        public void onTouchScale(boolean isScaleSelect);

        public void onUp();

        public void onTouchCell(float x, float y);
    }

    private OnCellDateListener onCellDateListener;

    /**
     * Registers the single listener. A later call replaces it, and null silences all callbacks.
     */
    public void OnCellDateListener(OnCellDateListener onCellDateListener)
    {
        this.onCellDateListener = onCellDateListener;
    }

    /**
     * Called through TokenList.removeCell when the delete handle is pressed. The view does not
     * remove the cell itself, so removing it is left to this listener.
     */
    public static interface OnCellDelete
    {
        public void oncelldelete(FreeCell fc);
    }

    private OnCellDelete onCellDelete;
    private OnCellDelete oncellTextdelete;
    private OnCellStickerDelete oncellStickerdelete;
    private OnCellDrawDelete oncellDrawdelete;
    private OnCellGifDelete oncellGifdelete;
    private OnCellMosaicDelete oncellMosaicdelete;
    private OnCellVideoOverlayDelete onCellVideoOverlayDelete;

    public void OnCellDelete(OnCellDelete onCellDelete)
    {
        this.onCellDelete = onCellDelete;
    }

    public static interface OnCellMosaicDelete
    {
        void oncelldelete(FreeCell fc);
    }

    public static interface OnCellVideoOverlayDelete
    {
        public void oncelldelete(FreeCell fc);
    }

    public static interface OnCellGifDelete
    {
        public void oncelldelete(FreeCell fc);
    }

    public static interface OnCellDrawDelete
    {
        public void oncelldelete(FreeCell fc);
    }

    public static interface OnCellStickerDelete
    {
        public void oncelldelete(FreeCell fc);
    }

    /**
     * Called through TokenList.mirrorCell on a mirror-handle press. The view changes nothing on
     * the cell itself.
     */
    public static interface OnCellMirror
    {
        public void onCellMirror(FreeCell fc);
    }

    public static interface OnCellDrawMirror
    {
        public void oncellmirror(FreeCell fc);
    }

    public static interface OnCellGifMirror
    {
        public void oncellmirror(FreeCell fc);
    }

    public static interface OnCellStickerMirror
    {
        public void oncellmirror(FreeCell fc);
    }

    public static interface OnCellTextMirror
    {
        public void oncellmirror(FreeCell fc);
    }

    private OnCellMirror onCellMirror;
    private OnCellDrawMirror oncelldrawmirror;
    private OnCellGifMirror oncellgifmirror;
    private OnCellStickerMirror oncellstickermirror;
    private OnCellTextMirror oncelltextmirror;

    public void OnCellMirror(OnCellMirror onCellMirror)
    {
        this.onCellMirror = onCellMirror;
    }

    /**
     * Gate for onDraw and onTouchEvent. While false, the view draws nothing and returns false for
     * touches so they pass to views below.
     */
    private boolean isDrawShow;
    // mBitmap where text drawing in
    private Bitmap mBitmap;
    /**
     * Canvas over mBitmap. It is null when the bitmap could not be allocated in init, in which
     * case onDraw retries the allocation.
     */
    private Canvas mCanvas;

    /**
     * Per-axis factors of the last SCALE move, relative to the matrix saved on ACTION_DOWN.
     */
    private float mScaleX;

    private float mScaleY;

    /**
     * Position in view pixels where addFreeCell puts type 0, 3, 5, 7 and 8 cells. Set by
     * setInitOffsetXY.
     */
    public float initOffsetX;

    public float initOffsetY;

    public int centerX;

    public int centerY;

    /**
     * Static, so shared by every instance in the process.
     */
    public static int centerTmpX;

    public static int centerTmpY;

    /**
     * When true, the next changed layout recenters cells and restretches backgrounds. onLayout
     * clears it afterwards.
     */
    public boolean resetLayout = true;

    /**
     * Screen size read in init. It sizes the offscreen bitmap, and width is the horizontal bound
     * of the ACTION_UP drag clamp instead of the view's own width.
     */
    private int width;
    private int hight;

    /**
     * One TokenList per kind key. tokenList points at the entry last chosen by setTokenList, or,
     * before any key is used, at the unnamed list made in init, which is not in this map.
     */
    public HashMap<String, TokenList> map_tokenList = new HashMap<String, TokenList>();
    public TokenList tokenList;

    private List<BackgroudCell> background = new ArrayList<BackgroudCell>();

    /**
     * 默认画笔
     */
    Paint paint = new Paint();

    /**
     * CLEAR wipes the offscreen bitmap to transparent. SRC is put back afterwards so the shared
     * paint draws normally.
     */
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(
            PorterDuff.Mode.CLEAR);
    private final PorterDuffXfermode srcMode = new PorterDuffXfermode(
            PorterDuff.Mode.SRC);

    // used for touch previous
    private float px = 0, py = 0;
    // used for center point
    public PointF mid = new PointF();

    /**
     * rotation is the angle in degrees from the finger's angle at the down to its current one,
     * applied on top of the saved matrix. oldRotation is that down angle. rotationChange is the
     * rotate handle's angle around the cell center at the down. rotationCz is the finger angle
     * minus that handle angle, so subtracting it turns a finger angle into a handle angle.
     */
    public float rotation;
    public float oldRotation = 0.0f;// RotateDegree(old)
    public float rotationChange = 0.0f;
    private float rotationCz = 0.0f;

    /**
     * newDist is the finger's distance from the cell center. mScale = newDist / oldDist is the
     * uniform CENTER_ROTATE factor and is reported again on ACTION_UP. oldMid is the center at the
     * start of a drag and is used by the ACTION_UP clamp.
     */
    float newDist;
    float mScale = 1.0f;
    private PointF oldMid = new PointF();
    private float oldDist = 1f;

    /**
     * isDragSelect is toggled by the drag handle. While it is true, the rotate, delete, scale and
     * mirror handles are ignored on ACTION_DOWN. isScaleSelect flips on every scale-handle press
     * or pinch start and is reported through onTouchScale.
     */
    public boolean isDragSelect = false;
    public boolean isScaleSelect = false;

    private int touchMode = NONE;

    /**
     * Finger distance from the center on each axis at a scale-handle down. These are the divisors
     * of mScaleX and mScaleY.
     */
    private float oldScaleX;
    private float oldScaleY;
    private boolean isTouchDrag = true;// 是否可触摸拖动

    private Vibrator mVibrator;

    // vibration is disabled
    private void doVibrator()
    {
    }

    /**
     * The order matters. The offscreen bitmap and canvas come first, then the unnamed default
     * TokenList whose changes all trigger invalidate, then the handle icons, the guide-line paint
     * and the snap and dash lengths. If the screen-sized ARGB_4444 bitmap cannot be allocated, the
     * error is swallowed here and onDraw retries.
     */
    private void init(Context context)
    {
        if (isUseGesture)
        {
            setUpScaleGestureDetector();
        }
        touchSlop = 3;
        ScreenInfo instance = ScreenInfo.INSTANCE;
        width = instance.getScreenWidth(context);
        hight = instance.getScreenHeight(context);
        try
        {
            if (mBitmap == null)
            {
                mBitmap = Bitmap.createBitmap(width, hight,
                        Bitmap.Config.ARGB_4444);
            }

        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
        }
        if (mBitmap != null)
        {
            mCanvas = new Canvas(mBitmap);
        }
        tokenList = new TokenList(this);

        tokenList.addOnTokenChangedListener(new TokenList.OnTokenChangedListener()
        {

            @Override
            public void onTokenChanged(FreeCell freecell)
            {
                invalidate();
            }
        });

        tokenList.addOnCellItemChangedListener(new TokenList.OnCellItemChangedListener()
        {

            @Override
            public void onCellAdded(FreeCell freecell)
            {
                invalidate();
            }

            @Override
            public void onCellRemoved(FreeCell freecell)
            {
                invalidate();
            }

            @Override
            public void onLayerChanged(FreeCell freecell, int newLayer)
            {
                invalidate();
            }
        });

        if (scaleBitmap == null)
        {
            scaleBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_resize);
        }
        if (deleteBitmap == null)
        {
            deleteBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_delete);
        }
        if (dragSelectBitmap == null)
        {
            dragSelectBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_track);
        }
        if (dragNormalBitmap == null)
        {
            dragNormalBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_track);
        }
        if (mirrorBitmap == null)
        {
            mirrorBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_turn);
        }
        if (rotateBitmap == null)
        {
            rotateBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_rotate);
        }
        horizontalLinePaint.setStyle(Paint.Style.STROKE);
        horizontalLinePaint.setAntiAlias(true);
        horizontalLinePaint.setStrokeWidth(4);
        horizontalLinePaint.setColor(0xffffffff);

        // adsorbedValue is the snap range of the drag guides and dottedLineValue the dash length
        // of every guide line. They are obtained from DensityUtil.dpToPx with 8 and 3.
        adsorbedValue = DensityUtil.dpToPx(context, 8);
        dottedLineValue = DensityUtil.dpToPx(context, 3);
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        // Nothing, not even super.onDraw, is drawn while the view is hidden.
        if(!isDrawShow)
        {
            return;
        }
        super.onDraw(canvas);
        // The offscreen bitmap is put on screen first, and then its contents are rebuilt from the
        // cells below.
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            canvas.drawBitmap(mBitmap, 0, 0, paint);
        }
        // Recovers from an earlier allocation failure. If allocation fails again, the rest of this
        // frame is skipped.
        if (mCanvas == null)
        {
            if (mBitmap == null || mBitmap.isRecycled())
            {
                try
                {
                    mBitmap = Bitmap.createBitmap(width, hight,
                            Bitmap.Config.ARGB_4444);
                }
                catch (OutOfMemoryError e)
                {
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),
                            "xxw", "ERROR:FreePuzzleView.mBitmap not createBitmap"
                                    + e);
                    return;
                }
            }
            if (mBitmap != null)
            {
                mCanvas = new Canvas(mBitmap);
            }
        }

        // Each cell is drawn into the offscreen canvas right after that canvas is wiped, with
        // mBitmap passed along. The token is then drawn once more after another wipe, this time
        // without the bitmap.
        Iterator<FreeCell> localIterator = tokenList.iterator();
        while (localIterator.hasNext())
        {
            FreeCell localFreeCell = localIterator.next();
            paint.setXfermode(clearMode);
            mCanvas.drawPaint(paint);
            paint.setXfermode(srcMode);
            localFreeCell.draw(mCanvas, mBitmap, true);
        }

        // 绘制当前正在拖动的焦点cell
        if (tokenList.getToken() != null)
        {
            paint.setXfermode(clearMode);
            mCanvas.drawPaint(paint);
            paint.setXfermode(srcMode);
            tokenList.getToken().draw(mCanvas, null, true);
        }

        // Guide lines need the cell of the current gesture, so they appear only while one is held.
        if (mFreeCell != null)
        {
            if (isShowCrosshairs)
            {

                // Dashes run across the middle half of the cell's span. Width is taken as
                // mapPoint[2]-mapPoint[0] and height as mapPoint[5]-mapPoint[1]. Only even steps
                // draw, each dottedLineValue long, starting a quarter in while the start stays
                // within three quarters. For width 300 and 9px dashes, the dashes start at 75, 93,
                // 111 and so on up to 219.
                float[] mapPoint = mFreeCell.getMapPoint();
                float width = mapPoint[2] - mapPoint[0];
                float height = mapPoint[5] - mapPoint[1];
                int index = 0;
                for (index = 0; index < width / dottedLineValue; index++)
                {
                    float startX = index * dottedLineValue + width / 4
                            + mapPoint[0];
                    float endX = index * dottedLineValue + dottedLineValue + width
                            / 4 + mapPoint[0];
                    if (index % 2 == 0)
                    {
                        if (startX <= mapPoint[0] + 3 * width / 4)
                        {
                            canvas.drawLine(startX, height / 2
                                    + mapPoint[1], endX, height / 2
                                    + mapPoint[1], horizontalLinePaint);
                        }
                    }
                }
                // The same dash pattern, for the vertical line through the middle of the cell's
                // span.
                for (index = 0; index < height / dottedLineValue; index++)
                {
                    float startY = index * dottedLineValue + height / 4
                            + mapPoint[1];
                    float endY = index * dottedLineValue + dottedLineValue + height
                            / 4 + mapPoint[1];
                    if (index % 2 == 0)
                    {
                        if (startY <= mapPoint[1] + 3 * height / 4)
                        {
                            canvas.drawLine(width / 2 + mapPoint[0],
                                    startY, width / 2 + mapPoint[0],
                                    endY, horizontalLinePaint);
                        }
                    }
                }
            }
            // Dashes along the view's horizontal middle, drawn inward from each edge. The left
            // part uses at most 30 steps while the start is within the left quarter, and the right
            // part mirrors this within the right quarter. The middle half of the line stays open.
            if (isShowHorizontalLine)
            {
                int index = 0;
                for (index = 0; index < 30; index++)
                {
                    float startX = index * dottedLineValue;
                    float endX = index * dottedLineValue + dottedLineValue;
                    if (index % 2 == 0)
                    {
                        if (startX <= getWidth() / 4)
                        {
                            canvas.drawLine(startX, getHeight() / 2, endX,
                                    getHeight() / 2, horizontalLinePaint);
                        }
                    }
                }
                for (index = 30; index >= 0; index--)
                {
                    float startX = getWidth() - index * dottedLineValue;
                    float endX = getWidth() - index * dottedLineValue
                            - dottedLineValue;
                    if (index % 2 == 0)
                    {
                        if (startX >= 3 * getWidth() / 4)
                        {
                            canvas.drawLine(startX, (getHeight() / 2), endX,
                                    (getHeight() / 2), horizontalLinePaint);
                        }
                    }
                }
            }
            // The same pattern along the view's vertical middle, drawn from the top and bottom
            // edges.
            if (isShowVerticalLine)
            {
                int index = 0;
                for (index = 0; index < 30; index++)
                {
                    float startY = index * dottedLineValue;
                    float endY = index * dottedLineValue + dottedLineValue;

                    if (index % 2 == 0)
                    {
                        if (startY <= getHeight() / 4)
                        {
                            canvas.drawLine((getWidth() / 2), startY,
                                    (getWidth() / 2), endY, horizontalLinePaint);
                        }
                    }
                }

                for (index = 30; index >= 0; index--)
                {
                    float startY = getHeight() - index * dottedLineValue;
                    float endY = getHeight() - index * dottedLineValue
                            - dottedLineValue;
                    if (index % 2 == 0)
                    {
                        if (startY >= 3 * getHeight() / 4)
                        {
                            canvas.drawLine((getWidth() / 2), startY,
                                    (getWidth() / 2), endY, horizontalLinePaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Guide flags are set during ACTION_MOVE and cleared on ACTION_UP, and the two center lines
     * are also cleared on ACTION_POINTER_UP. onDraw reads them.
     */
    private boolean isShowCrosshairs = false;
    private boolean isShowHorizontalLine = false;
    private boolean isShowVerticalLine = false;

    /**
     * Each guide calls doVibrator at most once until its flag is cleared, which happens when the
     * finger leaves the snap zone or lifts, so staying snapped does not repeat it.
     */
    private void vibrator()
    {
        if(!isVibrator)
        {
            doVibrator();
            isVibrator = true;
        }
    }
    private void vibratorHorizontal()
    {
        if(!isHorizontalVibrator)
        {
            doVibrator();
            isHorizontalVibrator = true;
        }
    }
    private void vibratorVertical()
    {
        if(!isVerticalVibrator)
        {
            doVibrator();
            isVerticalVibrator = true;
        }
    }

    /**
     * True while a press may still count as a tap. It is set on drag and delete hits and cleared
     * once the finger moves touchSlop or more.
     */
    private boolean onClick = false;

    private float curHeightHalf = 0f;

    private float curWidthHalf = 0f;
    /**
     * The cell the current gesture acts on. obtainFreeCell fetches it lazily from the token, and
     * ACTION_UP and onScaleEnd clear it, so each gesture reads the current token afresh.
     */
    private FreeCell mFreeCell = null;
    /**
     * Down time of drag and delete presses. ACTION_UP counts a tap only within 1000 ms of it.
     */
    private long pressTime;
    private boolean isVibrator = false;
    private boolean isHorizontalVibrator = false;
    private boolean isVerticalVibrator = false;

    private boolean isHorizontalAdsorbed = false;
    private boolean isVerticalAdsorbed = false;

    /**
     * These flags keep a snap from being reapplied on every move while the center sits inside the
     * range. isVerticalAdsorbArea guards the snap to the horizontal middle (y) and
     * isHorizontalAdsorbArea the snap to the vertical middle (x). Each clears once the finger is
     * adsorbedValue away from where its snap happened.
     */
    private boolean isHorizontalAdsorbArea = false;
    private boolean isVerticalAdsorbArea = false;

    /**
     * 触摸的时候停止拖动视频
     */
    private boolean isDragVideoStop = false;
    private boolean isUseGesture = true;

    private Paint horizontalLinePaint = new Paint();

    /**
     * adsorbed_x and adsorbed_y hold the finger position at the moment of a snap. The offsets hold
     * the total snap shift so far on each axis. The offset is added to every later finger delta,
     * so moves rebuilt from the saved matrix keep the snapped position. ACTION_DOWN and ACTION_UP
     * zero the offsets.
     */
    float adsorbed_x = 0f;
    float adsorbed_y = 0f;
    float adsorbed_Offset_x = 0f;
    float adsorbed_Offset_y = 0f;
    // distance within which a dragged cell snaps to the view center lines
    private float adsorbedValue = 0f;
    private float dottedLineValue = 0f;

    /**
     * Returns true when there is nothing to act on. That means no token at all, or a token marked
     * isPreview, which also clears mFreeCell. A cached cell is replaced when the token's id
     * differs. With a null token, a cached cell is kept and returned as usable.
     */
    private boolean obtainFreeCell()
    {
        if(mFreeCell == null)
        {
            mFreeCell = tokenList.getToken();
        }else if(tokenList.getToken() != null && mFreeCell.id != tokenList.getToken().id )
        {
            mFreeCell = getTokenList().getToken();
        }
        if(mFreeCell == null)
        {
            return true;
        }
        if(mFreeCell.isPreview)
        {
            mFreeCell = null;
            return true;
        }
        return false;

    }

    private void logGesture(String event,  ScaleGestureDetector detector) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), FreePuzzleView.class.getSimpleName(),
                event + ": getScaleFactor: " + detector.getScaleFactor());
    }

    /**
     * Reports the down first, then flips isScaleSelect and reports the new value, so consecutive
     * scale gestures alternate between true and false.
     */
    private void onCellScaleActionDown() {
        if (onCellDateListener != null) {
            onCellDateListener.onDownDateChanged(isDragSelect);
        }
        if (isScaleSelect) {
            isScaleSelect = false;
        } else {
            isScaleSelect = true;
        }
        if (onCellDateListener != null) {
            onCellDateListener.onTouchScale(isScaleSelect);
        }
    }

    private void setUpScaleGestureDetector()
    {
        // Pinch support shares the rotate path. onScaleBegin picks the token and saves its matrix,
        // onScale rescales from that saved matrix around the cell center, and onScaleEnd reports
        // the end and drops the gesture state.
        mIsMultiPointerScaled = false;
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.OnScaleGestureListener()
                {
                    // Result of obtainFreeCell at onScaleBegin. onScale changes the matrix only
                    // when a cell was found.
                    boolean isNull = true;

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        logGesture("onScale", detector);
                        // ScaleGestureDetector calls onScale only after onScaleBegin returned
                        // true, which requires mFreeCell to be set.
                        int cellWidth = mFreeCell.getMapPointWH()[0];
                        int cellHeigh = mFreeCell.getMapPointWH()[1];
                        // Shrinking stops once the mapped width or height is 10px or less. Factors
                        // of 1 or more still apply.
                        if(mLastScaleFactor < 1
                                && !(cellWidth > 10 && cellHeigh > 10))
                        {
                            return false;
                        }

                        // Returning false from onScale keeps the detector measuring against the
                        // last accepted event, which is onScaleBegin, so the factor is cumulative
                        // for the whole gesture. It is therefore applied to the matrix saved at
                        // the begin rather than the current one. The factor applied is the one
                        // stored by the previous call, and the first call applies the value read
                        // at onScaleBegin.
                        if (!isNull) {
                            PointF mid = mFreeCell
                                    .getCenter();
                            Matrix matrix = new Matrix();
                            matrix.set(mFreeCell.getSaveMatrix());
                            matrix.postScale(mLastScaleFactor, mLastScaleFactor,
                                    mid.x, mid.y);
                            mFreeCell.setMatrix(matrix);

                            if (onCellDateListener != null) {
                                onCellDateListener
                                        .onDateChanged(new CellData(
                                                touchMode,
                                                mFreeCell
                                                        .getMatrix(),
                                                0, 0,
                                                mLastScaleFactor,
                                                mLastScaleFactor,
                                                rotation,
                                                mFreeCell
                                                        .getMapPoints(),
                                                mid.x,
                                                mid.y,
                                                mCurRotationTmp,
                                                0,
                                                mFreeCell.rotationInit,
                                                isDragSelect));
                            }
                            invalidate();
                        }
                        mLastScaleFactor = detector.getScaleFactor();
                        return false;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        logGesture("onScaleBegin", detector);
                        // A pinch takes over the gesture in CENTER_ROTATE mode. With no usable
                        // cell, the detector is told to ignore the gesture and single-finger
                        // handling continues.
                        mLastScaleFactor = detector.getScaleFactor();
                        mIsMultiPointerScaled = true;
                        isNull = obtainFreeCell();
                        if (isNull) {
                            mIsMultiPointerScaled = false;
                            return false;
                        }
                        mFreeCell.saveMatrixState();
                        touchMode= FreePuzzleView.CENTER_ROTATE;
                        onCellScaleActionDown();
                        return !isNull;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        logGesture("onScaleEnd", detector);
                        // Ends like a single-finger rotate: onUpDateChanged with the last mScale,
                        // then onUp, then the gesture state is dropped. mFreeCell is read inside
                        // the listener branch, so it must still be set when the pinch ends.
                        if (onCellDateListener != null) {
                            PointF mid = mFreeCell
                                    .getCenter();
                            onCellDateListener
                                    .onUpDateChanged(new CellData(
                                            touchMode,
                                            mFreeCell.getMatrix(),
                                            0, 0, mScale, mid.x,
                                            mid.y,false, isDragSelect));
                            onCellDateListener.onUp();
                        }
                        touchMode = FreePuzzleView.NONE;
                        mFreeCell = null;
                        mIsMultiPointerScaled = false;
                    }
                });
    }

    /**
     * Moves the token cell so that its center lies at (x, y).
     */
    public void setCenterMatrix(float x, float y)
    {
        // Moves the token so its center sits at (x, y). The center is read right after the matrix
        // is saved and is handed to the recursive overload through the shared mid field.
        Matrix imageMatrix = new Matrix();
        FreeCell cell = tokenList.getToken();
        if (cell == null)
        {
            return;
        }
        cell.saveMatrixState();
        mid = cell.getCenter();
        // If either center coordinate is exactly 0, the saved matrix is not copied, so the
        // translation is applied to an identity matrix.
        if (mid.x != 0 && mid.y != 0)
        {
            imageMatrix.set(cell.getSaveMatrix());
        }
        setCenterMatrix(cell, imageMatrix, x, y, 1);
    }

    public void setCenterMatrix(FreeCell cell, Matrix matrix, float x,
            float y, int i)
    {

        // Relies on mid holding the cell's current center. The matrix accumulates a translation on
        // each pass, and at most four passes run (i from 1 to 4). The stop test looks only at y,
        // so an exact y match ends it even while x differs.
        matrix.postTranslate(x - mid.x, y - mid.y);
        cell.setMatrix(matrix);
        mid = cell.getCenter();
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "xxw3",
                "mid" + i + " \uff1a" + mid.x + " | " + mid.y + "| centerX:" + x
                        + "| centerY");
        i++;
        // retry a few times until the center has reached the target
        if (i < 5 && mid.y != y)
        {
            setCenterMatrix(cell, matrix, x, y, i);
        }
    }

    /**
     * Scales then rotates the token about its center, starting from its current matrix as just
     * saved. A null token throws. Scaling is applied along the screen axes before the rotation.
     */
    public void setPostScaleMatrix(float scaleX, float scaleY, float degrees)
    {
        FreeCell cell = tokenList.getToken();
        cell.saveMatrixState();
        mid = cell.getCenter();
        Matrix matrix = new Matrix();
        matrix.set(cell.getSaveMatrix());
        matrix.postScale(scaleX, scaleY, mid.x, mid.y);
        matrix.postRotate(degrees, mid.x, mid.y);
        cell.setMatrix(matrix);
        invalidate();
    }

    /**
     * get rotate degrees
     */
    private float getRotation(MotionEvent event, PointF mid)
    {
        // Angle of the finger around mid in degrees, from Math.atan2, in (-180, 180] with screen y
        // pointing down. A point right of mid gives 0 and a point below it gives 90.
        double delta_x = event.getX() - mid.x;
        double delta_y = event.getY() - mid.y;
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * get rotate degrees
     */
    private float getRotationXX(float midX, float midY, PointF mid)
    {
        // The same angle for an arbitrary point. It measures where the rotate handle's center sits
        // around the cell center.
        double delta_x = midX - mid.x;
        double delta_y = midY - mid.y;
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * amount of distance
     */
    private float getSpacing(MotionEvent event, PointF mid)
    {
        // Finger distance from mid. CENTER_ROTATE divides the current distance by the one at the
        // down, so 150 over 100 gives a 1.5 scale.
        float x = event.getX() - mid.x;
        float y = event.getY() - mid.y;
        return (float) Math.sqrt(x * x + y * y);
    }


    private float getSpacing(MotionEvent event)
    {
        // Distance between the first two pointers. The event must contain at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Gets a PointF representing the center of the two MotionEvent pointers
     * supplied.
     */
    private PointF getMiddle(MotionEvent event)
    {
        PointF point = new PointF();
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
        return point;
    }

    /**
     * get rotate degrees
     */
    private float getRotation(MotionEvent event)
    {
        // Angle of the line from pointer 1 to pointer 0, in degrees.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public void setInitOffsetXY(float initOffsetX, float initOffsetY)
    {
        this.initOffsetX = initOffsetX;
        this.initOffsetY = initOffsetY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While hidden, the view takes no touches, so they fall through to views below.
        if (!isDrawShow)
        {
            return false;
        }
        // Each gesture starts by picking up the current token. With none, or with a preview token,
        // the whole gesture is declined.
        if(mFreeCell == null)
        {
            if(obtainFreeCell())
            {
                return false;
            }
        }

        // Type 8 and 10 cells skip pinch handling. For other types every event goes to the
        // detector first, and once a pinch has begun the rest of the handling is skipped.
        if(mFreeCell.type != 8 && mFreeCell.type != 10 && mScaleGestureDetector != null)
        {
            mScaleGestureDetector.onTouchEvent(event);
            if (mIsMultiPointerScaled)
                return true;
        }
        // Masking with 0xff drops the pointer-index bits, so ACTION_POINTER_UP matches for
        // whichever finger lifts.
        int action = 0xff & event.getAction();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                if (!tokenList.isTokenNull())
                {
                    if(obtainFreeCell())
                    {
                        return false;
                    }

                    px = event.getX();
                    py = event.getY();
                    //重置上次的默认值
                    adsorbed_x = 0;
                    adsorbed_y = 0;
                    adsorbed_Offset_x = 0;
                    adsorbed_Offset_y = 0;
                    // The inverse of the cell matrix maps the touch into the cell's own
                    // untransformed coordinates for the body-hit test below. For example, with a
                    // matrix that only translates by (100, 50), a touch at (130, 70) maps to (30,
                    // 20), which lies inside a 200x100 cell.
                    Matrix matrix = new Matrix();
                    matrix.set(mFreeCell.getMatrix());
                    matrix.invert(matrix);
                    float[] xy = new float[2];
                    matrix.mapPoints(xy, new float[]
                            {px, py});
                    Logger.INSTANCE.log(
                            EnVideoEditor.INSTANCE.getLogCategory(),
                            "abc", "px" + px + "qq" + "py" + py);
                    // Handles are tested in a fixed order and the first hit wins: rotate, drag
                    // handle, delete, scale, cell body, mirror. While isDragSelect is set, only
                    // the drag handle and the body respond.
                    RectF rotateRectF;
                    // RotateHandle of FreeCell & not dragging lock picture
                    if (!isDragSelect
                            && (rotateRectF = mFreeCell.getRotateRectF()).contains(px, py))
                    {
                        touchMode = CENTER_ROTATE;
                        // update the midpoint. 更新中点
                        mid = mFreeCell.getCenter();
                        // distance 距离
                        oldDist = getSpacing(event, mid);
                        // RotateDegree(Continuously)
                        oldRotation = getRotation(event, mid);
                        if (mFreeCell.initFlag)// 初始化旋转角度
                        {
                            // rotationChange is the rotate handle's current angle around the
                            // center, and rotationCz is the gap between the finger and that
                            // handle: a handle at 45 and a finger at 40 give -5. On a cell's first
                            // rotate, the handle angle also becomes rotationInit, the orientation
                            // later treated as zero.
                            rotationChange = getRotationXX(rotateRectF.centerX(),
                                    rotateRectF.centerY(), mid);
                            mFreeCell.rotationInit = rotationChange;
                            rotationCz = oldRotation - rotationChange;
                            mFreeCell.initFlag = false;
                        }
                        else
                        {
                            rotationChange = getRotationXX(rotateRectF.centerX(),
                                    rotateRectF.centerY(), mid);
                            rotationCz = oldRotation - rotationChange;
                        }
                        // Every gesture works from this snapshot. Moves rebuild the matrix from
                        // the saved one instead of compounding deltas, so rounding does not
                        // accumulate.
                        mFreeCell.saveMatrixState();
                        onClick = false;
                        if (onCellDateListener != null)
                        {
                            onCellDateListener.onDownDateChanged(isDragSelect);
                        }
                    }
                    else if (mFreeCell.getDragRectF().contains(px, py)
                            && mFreeCell.type != 6)
                    {// DragHandle of
                        // current FreeCell
                        touchMode = DRAG;
                        mFreeCell.saveMatrixState();
                        pressTime = System.currentTimeMillis();
                        onClick = false;
                        oldMid = mFreeCell.getCenter();
                        // Half the mapped width and height, kept for the ACTION_UP clamp. This is
                        // integer division, so a width of 201 gives 100.
                        int[] cellWidthAndHeight = mFreeCell.getMapPointWH();
                        curWidthHalf = cellWidthAndHeight[0] / 2;
                        curHeightHalf = cellWidthAndHeight[1] / 2;
                        // A drag-handle press toggles drag-select on the down. ACTION_UP turns it
                        // off at the end of any drag, so after the gesture it is false. Listeners
                        // see the flip on the down, and the flip back on the up only if it had
                        // been turned on.
                        if (isDragSelect)
                        {
                            isDragSelect = false;
                        }
                        else
                        {
                            isDragSelect = true;
                        }

                        if (onCellDateListener != null)
                        {
                            onCellDateListener.onDragSelect(isDragSelect);
                        }
                        onClick = true;
                        if (onCellDateListener != null)
                        {
                            onCellDateListener.onDownDateChanged(isDragSelect);
                        }
                    }
                    else if (!isDragSelect
                            && mFreeCell.getDeleteRectF().contains(px, py))
                    {// 删除

                        // Delete only forwards the cell to the OnCellDelete listener. touchMode
                        // DELETE_CELL then makes ACTION_MOVE ignore the gesture and ACTION_UP only
                        // reset it.
                        touchMode = DELETE_CELL;
                        mFreeCell.saveMatrixState();
                        pressTime = System.currentTimeMillis();
                        onClick = true;
                        tokenList.removeCell(mFreeCell);

                    }
                    else if (!isDragSelect
                            && mFreeCell.getScaleRectF().contains(px, py))
                    {// 拉伸

                        // The distances from the center to the finger on each axis become the
                        // divisors for mScaleX and mScaleY. Like a pinch start, this reports
                        // onDownDateChanged and flips isScaleSelect.
                        touchMode = SCALE;
                        mid = mFreeCell.getCenter();
                        oldScaleX = Math.abs(event.getX() - mid.x);
                        oldScaleY = Math.abs(event.getY() - mid.y);
                        mFreeCell.saveMatrixState();
                        onClick = false;
                        onCellScaleActionDown();
                    }
                    else if (mFreeCell.getXRectF().contains(px, py)
                            && xy[0] > 0
                            && xy[0] < mFreeCell.getCellWidth()
                            && xy[1] > 0
                            && xy[1] < mFreeCell.getCellHeight())
                    {// 拖动

                        // A body hit must lie inside both the mapped hit rectangle and the cell's
                        // own rectangle. It starts a plain drag without toggling drag-select and
                        // may still turn out to be a tap.
                        touchMode = DRAG;
                        mFreeCell.saveMatrixState();
                        pressTime = System.currentTimeMillis();
                        onClick = true;
                        oldMid = mFreeCell.getCenter();
                        int[] cellWidthAndHeight = mFreeCell.getMapPointWH();
                        curWidthHalf = cellWidthAndHeight[0] / 2;
                        curHeightHalf = cellWidthAndHeight[1] / 2;
                        if (onCellDateListener != null)
                        {
                            onCellDateListener.onDownDateChanged(isDragSelect);
                        }
                    }
                    else if (!isDragSelect
                            && (mFreeCell.getMirrorRectF() != null)
                            && (mFreeCell.getMirrorRectF().contains(px, py)))
                    {// MirrorHandle of current
                        // FreeCell
                        touchMode = MIRROR;
                        // Mirror acts immediately on the down through the OnCellMirror listener.
                        tokenList.mirrorCell(mFreeCell);

                    }
                    // Recognized handle modes pass the down point to the cell's touchIn. Anything
                    // else, including the NONE left by the last ACTION_UP, becomes TOUCH_CELL,
                    // which ACTION_UP reports through onTouchCell.
                    if (touchMode != DELETE_CELL)
                    {
                        if (touchMode == DRAG || touchMode == CENTER_ROTATE
                                || touchMode == SCALE
                                || touchMode == TOUCH_DRAG
                                || touchMode == MIRROR)
                        {
                            mFreeCell.touchIn(new PointF(px, py), action,
                                    isDragSelect);
                        }
                        else
                        {
                            touchMode = TOUCH_CELL;
                        }
                    }
                }
                break;
            // Lifting a second finger hides the center guide lines but keeps the gesture going.
            case MotionEvent.ACTION_POINTER_UP:
                isShowHorizontalLine = false;
                isShowVerticalLine = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Type 10 cells ignore moves. Moves also do nothing after a delete, on a
                // TOUCH_CELL press, or while isDragVideoStop is set.
                if (mFreeCell == null || mFreeCell.type != 10)
                {
                    if (touchMode != TOUCH_CELL && touchMode != DELETE_CELL
                            && mFreeCell != null && !isDragVideoStop)
                    {
                        // Once the finger leaves the touchSlop box, the press can no longer be a
                        // tap. Moving back does not restore it, because this check runs only while
                        // onClick is still true.
                        if (onClick)
                        {
                            int disX = (int) Math.abs(event.getX()
                                    - px);
                            int disY = (int) Math.abs(event.getY()
                                    - py);
                            if (disX < touchSlop && disY < touchSlop)
                            {
                                onClick = true;
                            }
                            else
                            {
                                onClick = false;
                            }

                        }
                        Logger.INSTANCE
                                .log(EnVideoEditor.INSTANCE
                                                .getLogCategory(),
                                        "isTouchDrag", isTouchDrag
                                                + "====isTouchDrag");
                        if (isTouchDrag)
                        {
                            Matrix matrix = new Matrix();
                            // Moves require a token and a cell that reports itself movable.
                            if (!tokenList.isTokenNull()
                                    && mFreeCell.isTouchMoveable())
                            {
                                switch (touchMode)
                                {
                                    case DRAG: {
                                        // mid is the center before this move takes effect, because
                                        // the new matrix is set only at the end of the case.
                                        mid = mFreeCell.getCenter();
                                        // The finger delta since the down plus any accumulated
                                        // snap shift. A zero total skips the update.
                                        float ly = event.getY() - py + adsorbed_Offset_y;
                                        float lx = event.getX() - px + adsorbed_Offset_x;
                                        if (lx == 0 && ly == 0)
                                        {
                                            break;
                                        }
                                        matrix.set(mFreeCell.getSaveMatrix());
                                        matrix.postTranslate(lx, ly);
                                        Logger.INSTANCE.log(
                                                EnVideoEditor.INSTANCE.getLogCategory(),
                                                "zdg117", "matrix:" + matrix.toString());
                                        Logger.INSTANCE.log(
                                                EnVideoEditor.INSTANCE.getLogCategory(),
                                                "zdg117", "lx:" + lx + ";ly:" + ly + ";y:"
                                                        + mid.y);
                                        Logger.INSTANCE.log(
                                                EnVideoEditor.INSTANCE.getLogCategory(),
                                                "zdg114", "y:" + mid.y + ";(this.getHeight() / 2-y):" + (getHeight() / 2 - mid.y)
                                                        + ";ly:" + ly + ";this.getHeight() / 2:" + getHeight() / 2);

                                        // snap to the horizontal center line
                                        if (Math.abs(getHeight() / 2 - mid.y) <= adsorbedValue)
                                        {
                                            // Snap to the horizontal middle. With a 1000px view
                                            // and a 24px range, a center at 490 is shifted by 10.
                                            // The shift is added to adsorbed_Offset_y so later
                                            // moves stay on the line, and the finger y is
                                            // remembered. The area flag prevents a second snap
                                            // until the finger has moved the full range away from
                                            // that y.
                                            if (!isVerticalAdsorbArea) {
                                                Logger.INSTANCE.log(
                                                        EnVideoEditor.INSTANCE.getLogCategory(),
                                                        "zdg117", "y:" + mid.y + ";(this.getHeight() / 2-y):" + (getHeight() / 2 - mid.y)
                                                                + ";ly:" + ly + ";this.getHeight() / 2:" + getHeight() / 2);
                                                matrix.postTranslate(0, getHeight() / 2 - mid.y);
                                                Logger.INSTANCE.log(
                                                        EnVideoEditor.INSTANCE.getLogCategory(),
                                                        "zdg117", "matrix:" + matrix.toString());

                                                Logger.INSTANCE.log(
                                                        EnVideoEditor.INSTANCE.getLogCategory(),
                                                        "zdg117", "lx:" + lx + ";ly:" + ly + ";y:"
                                                                + mid.y);


                                                isShowHorizontalLine = true;
                                                vibratorVertical();

                                                adsorbed_y = event.getY();
                                                adsorbed_Offset_y = adsorbed_Offset_y + getHeight() / 2 - mid.y;

                                                isVerticalAdsorbArea = true;
                                                isVerticalAdsorbed = true;
                                            }
                                        } else {
                                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),
                                                    "zdg113", "event.getY():" + event.getY() + ";py:" + py + ";ly:" + ly);
                                            // The snap is released only after the finger, not the
                                            // cell, has moved adsorbedValue from where the snap
                                            // happened. The accumulated offset stays until
                                            // ACTION_UP.
                                            if (Math.abs(event.getY() - adsorbed_y) >= adsorbedValue) {
                                                isShowHorizontalLine = false;
                                                isVerticalVibrator = false;
                                                isVerticalAdsorbArea = false;
                                                Logger.INSTANCE.log(
                                                        EnVideoEditor.INSTANCE.getLogCategory(),
                                                        "zdg112",
                                                        "isVerticalVibrator:" + false);
                                            }

                                        }
                                        // snap to the vertical center line
                                        if (Math.abs(getWidth() / 2 - mid.x) <= adsorbedValue) {
                                            // The same snap on x, toward the vertical middle, with
                                            // its own area flag and remembered finger x.
                                            if (!isHorizontalAdsorbArea) {
                                                matrix.postTranslate(getWidth() / 2 - mid.x, 0);
                                                isShowVerticalLine = true;
                                                vibratorHorizontal();

                                                adsorbed_Offset_x = adsorbed_Offset_x + getWidth() / 2 - mid.x;

                                                adsorbed_x = event.getX();
                                                isHorizontalAdsorbArea = true;
                                                isHorizontalAdsorbed = true;
                                            }
                                        }
                                        else
                                        {
                                            if (Math.abs(event.getX() - adsorbed_x) >= adsorbedValue)
                                            {
                                                isShowVerticalLine = false;
                                                isHorizontalVibrator = false;
                                                isHorizontalAdsorbArea = false;
                                            }
                                        }

                                        // Set once after both snaps, so a single listener update
                                        // carries the final matrix.
                                        mFreeCell.setMatrix(matrix);

                                        if (onCellDateListener != null) {
                                            onCellDateListener
                                                    .onDateChanged(new CellData(
                                                            touchMode,
                                                            mFreeCell
                                                                    .getMatrix(),
                                                            lx, ly, 0,
                                                            0, 0,
                                                            mFreeCell
                                                                    .getMapPoints(),
                                                            mid.x,
                                                            mid.y, 0, 0, 0,
                                                            isDragSelect));
                                        }
                                        invalidate();
                                        break;
                                    }
                                    case CENTER_ROTATE: {
                                        // get the center point
                                        // coordinates of new
                                        // matrix with
                                        // distance
                                        // and degrees
                                        float newRotation = getRotation(
                                                event, mid);
                                        // Rotation and scale are both measured around mid, the
                                        // center stored at the down.
                                        rotation = newRotation
                                                - oldRotation;
                                        newDist = getSpacing(event, mid);
                                        mScale = newDist / oldDist;

                                        int[] cellWidthAndHeight = mFreeCell
                                                .getMapPointWH();
                                        // Shrinking stops once the mapped width or height is 10px
                                        // or less, and the cell keeps its last matrix.
                                        if ((mScale < 1 && (cellWidthAndHeight[0] <= 10 || cellWidthAndHeight[1] <= 10)))
                                        {
                                            break;
                                        }

                                        matrix.set(mFreeCell
                                                .getSaveMatrix());
                                        matrix.postScale(mScale, mScale, mid.x,
                                                mid.y);
                                        matrix.postRotate(rotation, mid.x,
                                                mid.y);
                                        mFreeCell.setMatrix(matrix);
                                        // radif is the rotate handle's current angle relative to
                                        // rotationInit, since the finger angle minus rotationCz
                                        // gives the handle angle.
                                        float radif = newRotation
                                                - mFreeCell.rotationInit
                                                - rotationCz;
                                        mCurRotationTmp = radif;

                                        if (onCellDateListener != null)
                                        {
                                            onCellDateListener
                                                    .onDateChanged(new CellData(
                                                            touchMode,
                                                            mFreeCell
                                                                    .getMatrix(),
                                                            0, 0, mScale,
                                                            mScale, rotation,
                                                            mFreeCell.getMapPoints(),
                                                            mid.x, mid.y,
                                                            radif, 0,
                                                            mFreeCell.rotationInit,
                                                            isDragSelect));
                                        }
                                        float currentRotation = getRotation(
                                                event, mid);
                                        // Snap back to zero. With rotationInit 45, the finger at
                                        // 40 on the down (rotationCz -5) and now at 43,
                                        // newRotationJ is 3 and rotation becomes 43 - 3 - 40 = 0,
                                        // restoring the orientation that rotationInit marks. An
                                        // exact 0 is outside the band, so the crosshairs show only
                                        // while the snap pulls.
                                        float newRotationJ = currentRotation
                                                - mFreeCell.rotationInit
                                                - rotationCz;
                                        // snap back to the initial angle when within 5 degrees
                                        if (Math.abs(newRotationJ) > 0 && Math.abs(newRotationJ) <= 5)
                                        {
                                            newDist = getSpacing(event, mid);
                                            mScale = newDist / oldDist;
                                            rotation = currentRotation
                                                    + -newRotationJ
                                                    - oldRotation;

                                            matrix = new Matrix();
                                            matrix.set(mFreeCell
                                                    .getSaveMatrix());
                                            matrix.postScale(mScale, mScale,
                                                    mid.x, mid.y);
                                            matrix.postRotate(rotation, mid.x,
                                                    mid.y);
                                            mFreeCell.setMatrix(matrix);

                                            if (onCellDateListener != null)
                                            {
                                                onCellDateListener
                                                        .onDateChanged(new CellData(
                                                                touchMode,
                                                                mFreeCell
                                                                        .getMatrix(),
                                                                0, 0,
                                                                mScale, mScale,
                                                                rotation,
                                                                mFreeCell
                                                                        .getMapPoints(),
                                                                mid.x,
                                                                mid.y, 0, 0,
                                                                mFreeCell.rotationInit,
                                                                isDragSelect));
                                            }
                                            isShowCrosshairs = true;
                                            vibrator();
                                        }
                                        else
                                        {
                                            isShowCrosshairs = false;
                                            isVibrator = false;
                                        }
                                        invalidate();
                                        break;
                                    }
                                    case SCALE:
                                        // Independent factors per axis: a finger 50px from the
                                        // center at the down and 100px now gives 2.0 on that axis.
                                        // A factor under 0.1 on either axis skips the move and
                                        // keeps the previous matrix.
                                        mScaleX = Math.abs(event.getX()
                                                - mid.x)
                                                / oldScaleX;
                                        mScaleY = Math.abs(event.getY()
                                                - mid.y)
                                                / oldScaleY;
                                        if (mScaleX < 0.1 || mScaleY < 0.1)
                                        {
                                            break;
                                        }
                                        matrix.set(mFreeCell.getSaveMatrix());
                                        matrix.postScale(mScaleX, mScaleY, mid.x,
                                                mid.y);
                                        mFreeCell.setMatrix(matrix);
                                        if (onCellDateListener != null)
                                        {
                                            onCellDateListener
                                                    .onDateChanged(new CellData(
                                                            touchMode,
                                                            mFreeCell
                                                                    .getMatrix(),
                                                            0, 0, mScaleX,
                                                            mScaleY, rotation,
                                                            mFreeCell.getMapPoints(),
                                                            mid.x, mid.y,
                                                            mFreeCell.rotationInit, 0,
                                                            mFreeCell.rotationInit,
                                                            isDragSelect));
                                        }
                                        invalidate();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The end of a gesture clears every guide, snap and vibration flag before the
                // cell-specific handling, so none of them carry into the next gesture.
                isShowCrosshairs = false;
                isVibrator = false;

                isHorizontalVibrator = false;
                isVerticalVibrator = false;

                isHorizontalAdsorbArea = false;
                isVerticalAdsorbArea = false;

                isHorizontalAdsorbed = false;
                isVerticalAdsorbed = false;
                adsorbed_Offset_x = 0;
                adsorbed_Offset_y = 0;
                if (isShowHorizontalLine || isShowVerticalLine)
                {
                    isShowHorizontalLine = false;
                    isShowVerticalLine = false;
                    invalidate();
                }
                // For type 10 cells nothing below runs, so touchMode and mFreeCell are not reset
                // here. Otherwise a normal end runs the callbacks. A delete, a missing token or
                // isDragVideoStop only resets the gesture and clears isDragVideoStop.
                if (mFreeCell == null || mFreeCell.type != 10)
                {
                    if (touchMode != DELETE_CELL && !tokenList.isTokenNull()
                            && mFreeCell != null && !isDragVideoStop)
                    {
                        if (touchMode == TOUCH_CELL)
                        {
                            if (onCellDateListener != null)
                            {
                                onCellDateListener.onTouchCell(event.getX(),event.getY());
                            }
                        }
                        else
                        {
                            float absX = event.getX() - px;
                            float absY = event.getY() - py;
                            boolean long_click_flag = false;
                            // A drag ending within 15px of its start on both axes counts as a
                            // click for onClick and is flagged in onUpDateChanged. This test is
                            // looser than the touchSlop one used for notifyOnClick.
                            if (Math.abs((int) absX) < 15 && Math.abs((int) absY) < 15 && onCellDateListener != null && touchMode == DRAG)
                            {
                                // single click event 单击事件
                                onCellDateListener.onClick();
                                long_click_flag = true;
                            }
                            switch (touchMode)
                            {
                                case DRAG: {
                                    mid = mFreeCell.getCenter();
                                    // keep at least 20px of the cell inside the view
                                    float translateX = 0;
                                    boolean outX = false;
                                    // Keeps the cell from leaving the screen. With width 1080,
                                    // half-width 100 and oldMid.x 900, a center released at 1200
                                    // (beyond 1160) gets translateX 260, so the center lands at
                                    // 1160 and 20px of the cell stay on screen. The clamp is
                                    // applied to the saved matrix, so it replaces the finger
                                    // offset on that axis while the other axis keeps the finger
                                    // delta.
                                    if (absX > 0 && mid.x > width + curWidthHalf - 20)
                                    {
                                        translateX = width + curWidthHalf - 20 - oldMid.x;
                                        outX = true;
                                    }
                                    else if (absX < 0 && mid.x < -curWidthHalf + 20)
                                    {
                                        translateX = -curWidthHalf + 20 - oldMid.x;
                                        outX = true;
                                    }
                                    float translateY = 0;
                                    boolean outY = false;
                                    // Vertically, the bounds come from getTop() and getBottom()
                                    // rather than the screen height.
                                    if (absY > 0 && mid.y > getBottom() + curHeightHalf - 20)
                                    {
                                        translateY = getBottom() + curHeightHalf - 20 - oldMid.y;
                                        outY = true;
                                    }
                                    else if (absY < 0 && mid.y < getTop() - curHeightHalf + 20)
                                    {
                                        translateY = getTop() - curHeightHalf + 20 - oldMid.y;
                                        outY = true;
                                    }
                                    if (outX || outY)
                                    {
                                        Matrix matrix = new Matrix();
                                        matrix.set(mFreeCell.getSaveMatrix());
                                        if (outX && outY)
                                        {
                                            matrix.postTranslate(translateX, translateY);
                                        }
                                        else if (outY)
                                        {
                                            matrix.postTranslate(absX, translateY);
                                        }
                                        else
                                        {
                                            matrix.postTranslate(translateX, absY);
                                        }
                                        mFreeCell.setMatrix(matrix);
                                        if (onCellDateListener != null)
                                        {
                                            onCellDateListener
                                                    .onDateChanged(new CellData(
                                                            touchMode,
                                                            mFreeCell.getMatrix(),
                                                            absX, absY, 0, 0, 0,
                                                            mFreeCell.getMapPoints(),
                                                            mid.x, mid.y, 0, 0, 0,
                                                            isDragSelect));
                                        }
                                        mid = mFreeCell.getCenter();
                                    }
                                    break;
                                }
                                case CENTER_ROTATE:
                                    invalidate();
                                    break;
                                default:
                                    break;
                            }
                            // Only drag and rotate ends are reported here. Scale-handle ends send
                            // no up callbacks.
                            if (onCellDateListener != null
                                    && (touchMode == DRAG || touchMode == CENTER_ROTATE))
                            {
                                onCellDateListener
                                        .onUpDateChanged(new CellData(
                                                touchMode,
                                                mFreeCell
                                                        .getMatrix(),
                                                absX, absY,
                                                mScale, mid.x,
                                                mid.y,long_click_flag,
                                                isDragSelect));
                            }
                            if (onCellDateListener != null && touchMode == DRAG
                                    || onCellDateListener != null && touchMode == CENTER_ROTATE)
                            {
                                onCellDateListener.onUp();
                            }
                            Logger.INSTANCE
                                    .log(EnVideoEditor.INSTANCE
                                                    .getLogCategory(), null,
                                            "action up.... ");
                            // notifyOnClick needs the press to stay within touchSlop and to last
                            // under a second.
                            if (onClick && System.currentTimeMillis() - pressTime < 1000
                                    && !tokenList.isTokenNull())
                            {
                                mFreeCell.notifyOnClick();
                            }

                            if (touchMode == TOUCH_DRAG
                                    && (System.currentTimeMillis()
                                    - pressTime < 1000))
                            {
                                if (isDragSelect)
                                {
                                    isDragSelect = false;
                                }
                                else
                                {
                                    isDragSelect = true;
                                }
                                if (onCellDateListener != null)
                                {
                                    onCellDateListener
                                            .onDragSelect(isDragSelect);
                                }
                                invalidate();

                            }
                            // Any drag ends with drag-select off, so the toggle made by the drag
                            // handle on the down lasts only for that gesture.
                            if (isDragSelect && touchMode == DRAG)
                            {
                                if (isDragSelect)
                                {
                                    isDragSelect = false;
                                }
                                else
                                {
                                    isDragSelect = true;
                                }
                                if (onCellDateListener != null)
                                {
                                    onCellDateListener
                                            .onDragSelect(isDragSelect);
                                }
                                invalidate();
                            }
                        }
                        // For move_direction 0 or 1, a cell whose left edge is past 0 is pushed
                        // right until that edge sits at 1: width 200 and center 60 give translateX
                        // 100 - 60 + 1 = 41. Directions 2 and 3 do the same on y with the top
                        // edge. The listener gets mode 1, which is DRAG.
                        if (mFreeCell.move_direction == 0
                                || mFreeCell.move_direction == 1)
                        {
                            float cellWidth = mFreeCell.getCellWH().x;
                            float centerX = mFreeCell.getCenter().x;
                            if (centerX - cellWidth / 2 < 0)
                            {
                                Matrix matrix = new Matrix();
                                matrix.set(mFreeCell.getMatrix());
                                float translateX = cellWidth / 2 - mFreeCell.getCenter().x + 1;
                                matrix.postTranslate(translateX, 0);
                                mFreeCell.setMatrix(matrix);
                                invalidate();
                                if (onCellDateListener != null)
                                {
                                    onCellDateListener
                                            .onDateChanged(new CellData(
                                                    1,
                                                    mFreeCell
                                                            .getMatrix(),
                                                    translateX, 0, 0, 0, 0,
                                                    mFreeCell
                                                            .getMapPoints(),
                                                    mFreeCell.getCenter().x,
                                                    mFreeCell.getCenter().y,
                                                    0, 0, 0,
                                                    isDragSelect));
                                }
                            }

                        }
                        else if (mFreeCell.move_direction == 2
                                || mFreeCell.move_direction == 3)
                        {
                            float cellHeight = mFreeCell.getCellWH().y;
                            float centerY = mFreeCell.getCenter().y;
                            if (centerY - cellHeight / 2 < 0)
                            {
                                Matrix matrix = new Matrix();
                                matrix.set(mFreeCell.getMatrix());
                                float translateY = cellHeight / 2 - mFreeCell.getCenter().y + 1;
                                matrix.postTranslate(0, translateY);
                                mFreeCell.setMatrix(matrix);
                                invalidate();
                                if (onCellDateListener != null)
                                {
                                    onCellDateListener
                                            .onDateChanged(new CellData(
                                                    1,
                                                    mFreeCell
                                                            .getMatrix(),
                                                    0, translateY, 0, 0, 0,
                                                    mFreeCell
                                                            .getMapPoints(),
                                                    mFreeCell.getCenter().x,
                                                    mFreeCell.getCenter().y,
                                                    0, 0, 0,
                                                    isDragSelect));
                                }
                            }
                        }
                        // Each gesture ends by dropping mFreeCell, so the next one reads the token
                        // again.
                        touchMode = NONE;
                        mFreeCell = null;
                    }
                    else
                    {
                        touchMode = NONE;
                        mFreeCell = null;
                        isDragVideoStop = false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Recycles the offscreen bitmap and the handle icons, then nulls their fields, so the icon
     * getters return null afterwards.
     */
    public void release()
    {
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (scaleBitmap != null && !scaleBitmap.isRecycled())
        {
            scaleBitmap.recycle();
            scaleBitmap = null;
        }
        if (deleteBitmap != null && !deleteBitmap.isRecycled())
        {
            deleteBitmap.recycle();
            deleteBitmap = null;
        }
        if (dragNormalBitmap != null && !dragNormalBitmap.isRecycled())
        {
            dragNormalBitmap.recycle();
            dragNormalBitmap = null;
        }
        if (dragSelectBitmap != null && !dragSelectBitmap.isRecycled())
        {
            dragSelectBitmap.recycle();
            dragSelectBitmap = null;
        }
        if (mirrorBitmap != null && !mirrorBitmap.isRecycled())
        {
            mirrorBitmap.recycle();
            mirrorBitmap = null;
        }
        if (rotateBitmap != null && !rotateBitmap.isRecycled())
        {
            rotateBitmap.recycle();
            rotateBitmap = null;
        }
    }

    /**
     * Makes the rotate handle's current angle around the center the cell's zero orientation; a
     * handle at 45 degrees stores 45. initFlag is cleared so the cell's first rotate gesture does
     * not overwrite the value. Also overwrites the shared mid field.
     */
    public float setCellRotationInit(FreeCell cell)
    {
        mid = cell.getCenter();
        RectF rotate = cell.getRotateRectF();
        float midX = rotate.centerX();
        float midY = rotate.centerY();
        float degree = getRotationXX(midX,
                midY, mid);
        cell.rotationInit = degree;
        cell.initFlag = false;
        return cell.rotationInit;
    }

    /**
     * Scales point records from a fixed 640x960 space to the view. Each record holds x, y, x1, y1
     * and time, so it needs at least five entries. On a 1080-wide view, x 320 becomes 540. The
     * time is copied through as a float.
     */
    public float[][][] toAdaptedFloatArray(int[][][] pointArray)
    {
        float[][][] target = new float[pointArray.length][][];
        int width = 640;
        int height = 960;

        for (int i = 0; i < pointArray.length; i++)
        {
            target[i] = new float[pointArray[i].length][];
            for (int j = 0; j < pointArray[i].length; j++)
            {
                int x = pointArray[i][j][0];
                int y = pointArray[i][j][1];
                int x1 = pointArray[i][j][2];
                int y1 = pointArray[i][j][3];
                int time = pointArray[i][j][4];
                float fx = (float) x * getWidthRate(width);
                float fy = (float) y * getHeightRate(height);
                float fx1 = (float) x1 * getWidthRate(width);
                float fy1 = (float) y1 * getHeightRate(height);
                target[i][j] = new float[]
                        {fx, fy, fx1, fy1, time};
            }
        }
        return target;
    }

    /**
     * View width divided by the reference width. It is 0 before layout, which maps every point to
     * 0.
     */
    public float getWidthRate(int pointWidth)
    {
        float a = getWidth();
        float rateWidth = (float) a / (float) pointWidth;
        return rateWidth;
    }

    public float getHeightRate(int pointHeight)
    {
        float a = getHeight();
        float rateHeight = (float) a / (float) pointHeight;
        return rateHeight;
    }

    /**
     * Focuses the type 7 cell with the entity's id in the current list, or clears the focus if
     * none matches, then shows it. The list is not switched here, so the dynamic-text list must
     * already be current.
     */
    public void updateDynalTextFreeCell(TextEntity textEntity)
    {
        if (tokenList == null)
            return;
        tokenList.switchIdToken(7,
                textEntity.id);
        setIsShowCurFreeCell(true);
    }

    /**
     * Selects the dynamic-text list, builds a type 7 cell at the entity's offset and runs the
     * shared text setup. The move direction, when present, drives the ACTION_UP edge push.
     */
    public FreeCell addDynalTextFreeCell(Context context, TextEntity textEntity)
    {
        FreeCell fc = null;

        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_DYNAL_TEXT);
        fc = addText(textEntity.title, textEntity.border,
                7, textEntity.effectMode,
                textEntity.offset_x, textEntity.offset_y);
        initTextFreeCell(context,textEntity, fc);

        if(textEntity.fxDynalTextEntity != null)
        {
            fc.setMoveDirection(textEntity.fxDynalTextEntity.move_direction);
        }

        return fc;
    }

    public void initDynalTextListFreeCell(Context context,ArrayList<TextEntity> textEntityList)
    {
        // Entries without fxDynalTextEntity are left to initTextListFreeCell. Each added cell gets
        // an empty SetCellInit callback.
        if (textEntityList != null && textEntityList.size() > 0)
        {
            Iterator<TextEntity> it = textEntityList.iterator();
            while (it.hasNext())
            {
                TextEntity textEntity = it.next();
                if (textEntity.fxDynalTextEntity == null)
                    continue;
                addDynalTextFreeCell(context,textEntity).SetCellInit(
                        (values, initMatrix) -> {
                        });
            }
        }
    }

    /**
     * Updates the current list's token in place with type 0 and the entity's times, border, effect
     * and offset, then copies its matrix into the entity. Returns null when nothing is focused.
     */
    public FreeCell updateTextFxEffectFreeCell(TextEntity textEntity)
    {
        FreeCell cellToken = getTokenList().token;
        if(cellToken == null)
        {
            return null;
        }

        cellToken.setTime(textEntity.gVideoStartTime,
                textEntity.gVideoEndTime);
        int type = 0;
        cellToken.updateTextFxEffect(textEntity.border,
                type, textEntity.effectMode,textEntity.offset_x,
                textEntity.offset_y);
        // getValues fills the entity's existing array, which must already hold nine floats.
        cellToken.getMatrix().getValues(textEntity.matrix_value);
        return cellToken;
    }

    /**
     * The same as updateTextFxEffectFreeCell but with type 6, and it also makes the token the only
     * shown cell.
     */
    public FreeCell updateMarkTextFreeCell(TextEntity textEntity)
    {
        FreeCell cellToken = getTokenList().token;
        if(cellToken == null)
        {
            return null;
        }

        cellToken.setTime(textEntity.gVideoStartTime,
                textEntity.gVideoEndTime);
        int type = 6;
        cellToken.updateTextFxEffect(textEntity.border,
                type, textEntity.effectMode,textEntity.offset_x,
                textEntity.offset_y);
        cellToken.getMatrix().getValues(textEntity.matrix_value);
        setIsShowCurFreeCell(true);
        return cellToken;
    }

    /**
     * A type 6 cell in the mark-text list. Otherwise it follows the same path as addTextFreeCell.
     */
    public FreeCell addMarkTextFreeCell(Context context,TextEntity textEntity)
    {
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_MARK_TEXT);
        fc = addText(textEntity.title, textEntity.border,
                6, textEntity.effectMode,
                textEntity.offset_x, textEntity.offset_y);
        initTextFreeCell(context,textEntity, fc);
        return fc;
    }

    /**
     * A type 0 cell in the text list, placed at the entity's offset before the shared text setup.
     */
    public FreeCell addTextFreeCell(Context context,TextEntity textEntity)
    {
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_TEXT);
        fc = addText(textEntity.title, textEntity.border,
                0, textEntity.effectMode,
                textEntity.offset_x, textEntity.offset_y);
        initTextFreeCell(context,textEntity, fc);
        return fc;
    }

    private void initTextFreeCell(Context context,TextEntity textEntity,
            FreeCell fc)
    {
        // The order matters. The cell is filled from the entity, placed at the offset and given a
        // stored rotationInit. A stored matrix then overrides it, the cell is recentered if its
        // integer center differs from the offset, and finally its matrix is copied back so the
        // entity matches what is shown. setCenterMatrix acts on the token, which is this cell
        // because addText just made it the token.
        textEntity.hightLines = fc.hightLine;

        fc.setTextSize(textEntity.size);
        fc.setColor(textEntity.color);
        fc.setTypeFace(context, null , textEntity.font_type);
        // Entity times are in seconds while the cell gets milliseconds, so 1.5 becomes 1500.
        fc.setTime((long) (textEntity.startTime * 1000.0f),
                (long) (textEntity.endTime * 1000.0f));
        fc.setId(textEntity.id);
        fc.translateToCenter((int) textEntity.offset_x,
                (int) textEntity.offset_y);
        // A rotationInit of 0 counts as unset, so the first rotate gesture measures it instead.
        if (textEntity.rotate_init != 0)
        {
            fc.rotationInit = textEntity.rotate_init;
            fc.initFlag = false;
        }
        if (!SystemUtility.isArrayEmpty(textEntity.matrix_value))
        {
            Matrix tmpMatix = new Matrix();
            tmpMatix.setValues(textEntity.matrix_value);
            fc.setMatrix(tmpMatix);
        }

        float centerX = textEntity.offset_x;
        float centerY = textEntity.offset_y;
        PointF centerXY = fc.getCenter();
        // Centers are compared as ints, so sub-pixel differences cause no move: 100.7 and 100.2
        // both read 100.
        if ((int) (centerXY.x) != (int) centerX
                || (int) (centerXY.y) != (int) centerY)
        {
            setCenterMatrix(centerX, centerY);
        }

        fc.getMatrix().getValues(textEntity.matrix_value);

        // Leaves drag-select and enables touch dragging of the new token.
        setDragSelectNot();

        setTouchDrag(true);
    }

    /**
     * A type 5 cell in the mosaic list, using the mosaic's border and effect mode. Placement
     * follows the same sequence as the text setup, without restoring a rotation.
     */
    public FreeCell addMosaicFreeCell(MosaicParameter mosaicEntity)
    {
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_MOSAIC);
        fc = addText("s", mosaicEntity.getBorder(), 5,
                mosaicEntity.effectMode, mosaicEntity.offset_x,
                mosaicEntity.offset_y);
        fc.setTime(mosaicEntity.gVideoStartTime, mosaicEntity.gVideoEndTime);
        fc.setId(mosaicEntity.id);
        fc.translateToCenter((int) mosaicEntity.offset_x,
                (int) mosaicEntity.offset_y);
        if (!SystemUtility.isArrayEmpty(mosaicEntity.matrix_value))
        {
            Matrix tmpMatix = new Matrix();
            tmpMatix.setValues(mosaicEntity.matrix_value);
            fc.setMatrix(tmpMatix);
        }

        float centerX = mosaicEntity.offset_x;
        float centerY = mosaicEntity.offset_y;
        PointF centerXY = fc.getCenter();
        if ((int) (centerXY.x) != (int) centerX
                || (int) (centerXY.y) != (int) centerY)
        {
            setCenterMatrix(centerX, centerY);
        }

        fc.getMatrix().getValues(mosaicEntity.matrix_value);

        setDragSelectNot();

        setTouchDrag(true);

        return fc;
    }

    /**
     * Focuses the mosaic with this id and, if it has keyframes, moves it to its position at the
     * player's render time, which is divided by 1000 before the lookup. Positions are stored
     * relative to the view size at edit time and scaled to the current GL view: x 300 edited at
     * width 600 maps to 540 on a 1080-wide view. A stored size of 0 means the GL size is used, so
     * no scaling.
     */
    public void updateMosaicFreeCell(MyView my_view,
            MosaicParameter mosaicEntity)
    {
        if (tokenList == null)
            return;
        tokenList.switchIdToken(5,
                mosaicEntity.id);
        setIsShowCurFreeCell(true);
        FreeCell allFreeCell = tokenList.getToken();

        if (my_view == null || allFreeCell == null)
            return;

        if (mosaicEntity.moveDragList.size() == 0)
        {
            return;
        }

        float currentRenderTime = my_view.getRenderTime() / 1000f;
        int glViewWidth = my_view.glViewWidth;
        int glViewHeight = my_view.glViewHeight;

        float mosaicModifyViewWidth = mosaicEntity.mosaicModifyViewWidth == 0 ? glViewWidth
                : mosaicEntity.mosaicModifyViewWidth;
        float mosaicModifyViewHeight = mosaicEntity.mosaicModifyViewHeight == 0 ? glViewHeight
                : mosaicEntity.mosaicModifyViewHeight;

        float fx = mosaicEntity.offset_x;
        float fy = mosaicEntity.offset_y;

        // A keyframe for the render time overrides the static offset. Without one, the static
        // offset is used.
        FxMoveDragEntity moveDragEntity = mosaicEntity.getMoveDragEntity(currentRenderTime);
        if (moveDragEntity != null)
        {
            fx = moveDragEntity.posX;
            fy = moveDragEntity.posY;
        }
        float centerX = glViewWidth * fx / mosaicModifyViewWidth;
        float centerY = glViewHeight * fy / mosaicModifyViewHeight;
        PointF centerXY = allFreeCell.getCenter();
        if ((int) (centerXY.x) != (int) centerX
                || (int) (centerXY.y) != (int) centerY)
        {
            setCenterMatrix(centerX, centerY);
        }
    }

    public void initMosaicListFreeCell(
            ArrayList<MosaicParameter> mosaicParameterList)
    {
        if (mosaicParameterList != null && mosaicParameterList.size() > 0)
        {
            Iterator<MosaicParameter> it = mosaicParameterList.iterator();
            while (it.hasNext())
            {
                MosaicParameter mosaicParameter = it.next();
                addMosaicFreeCell(mosaicParameter).SetCellInit(
                        (values, initMatrix) -> {
                        });
            }
        }
    }

    /**
     * A type 3 cell sized by the fx width and height, with effect mode 2. Rotation, stored matrix
     * and recentering follow the text setup.
     */
    public FreeCell addFxFreeCell(FxU3DEntity fx_u3d_param)
    {
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_FX);
        fc = addText("s",
                new int[]
                        {0, 0, fx_u3d_param.fx_width, fx_u3d_param.fx_height},
                3,
                2, fx_u3d_param.offset_x,
                fx_u3d_param.offset_y);
        fc.setTime(fx_u3d_param.gVideoStartTime, fx_u3d_param.gVideoEndTime);
        fc.setId(fx_u3d_param.id);
        fc.translateToCenter((int) fx_u3d_param.offset_x,
                (int) fx_u3d_param.offset_y);
        if (fx_u3d_param.rotate_init != 0)
        {
            fc.rotationInit = fx_u3d_param.rotate_init;
            fc.initFlag = false;
        }
        if (!SystemUtility.isArrayEmpty(fx_u3d_param.matrix_value))
        {
            Matrix tmpMatix = new Matrix();
            tmpMatix.setValues(fx_u3d_param.matrix_value);
            fc.setMatrix(tmpMatix);
        }

        float centerX = fx_u3d_param.offset_x;
        float centerY = fx_u3d_param.offset_y;
        PointF centerXY = fc.getCenter();
        if ((int) (centerXY.x) != (int) centerX
                || (int) (centerXY.y) != (int) centerY)
        {
            setCenterMatrix(centerX, centerY);
        }

        fc.getMatrix().getValues(fx_u3d_param.matrix_value);

        setDragSelectNot();

        setTouchDrag(true);

        return fc;
    }

    /**
     * Only focuses and shows the fx cell. Its position is not changed here.
     */
    public void updateFxFreeCell(FxU3DEntity fx_u3d_param)
    {
        if (tokenList == null)
            return;
        tokenList.switchIdToken(3,
                fx_u3d_param.id);
        setIsShowCurFreeCell(true);
    }

    public void initFxListFreeCell(ArrayList<FxU3DEntity> fx_u3d_list)
    {
        if (fx_u3d_list != null && fx_u3d_list.size() > 0)
        {
            Iterator<FxU3DEntity> it = fx_u3d_list.iterator();
            while (it.hasNext())
            {
                FxU3DEntity fxU3DEntity = it.next();
                addFxFreeCell(fxU3DEntity).SetCellInit((values, initMatrix) -> {
                });
            }
        }
    }

    public FreeCell getTouchedCell()
    {
        return tokenList.getToken();
    }

    public int x, y, w, h;

    public void setBorder(int[] border)
    {
        // Copies the first four entries. A null array is ignored and a shorter one throws.
        if (border == null)
            return;
        this.x = border[0];
        this.y = border[1];
        this.w = border[2];
        this.h = border[3];
    }

    /**
     * A background cell: a bitmap and the matrix that scales it to the view.
     **/
    public class BackgroudCell
    {

        /**
         * The picture of this bg cell.
         **/
        private Bitmap bitmap;
        /**
         * The matrix describe this bg cell ...
         **/
        private Matrix matrix;

        private Paint paint = FreeCell.defaultPaint;
    }

    /**
     * The cells of one kind, with the focused (token) cell among them.
     **/
    public static final class TokenList implements Iterable<FreeCell>
    {

        /**
         * Whether the list contains the specified <code>freeCell</code>
         */
        public boolean contains(FreeCell f)
        {
            return cells.contains(f);
        }

        /**
         * Get the index of the cell.
         */
        public int indexOf(FreeCell cell)
        {
            return cells.indexOf(cell);
        }

        /**
         * set the cell to top layer, which is above all other cells
         *
         * @param cell
         *            cell to top
         */
        public void setTopLayer(FreeCell cell)
        {
            // The end of the list is the top, which switchToken tests first. Listeners get the
            // cell's new index, size - 1.
            cells.remove(cell);
            cells.addLast(cell);

            Iterator<OnCellItemChangedListener> it = onCellItemChangedListeners
                    .iterator();

            // iteratively notify the listeners
            while (it.hasNext())
            {
                OnCellItemChangedListener li = it.next();
                li.onLayerChanged(cell, cells.size() - 1);
            }
        }

        /**
         * Move the cell to the bottom of the layer. (one layer down)
         */
        public void layerDown(FreeCell cell)
        {
            // find the cell
            int index = cells.indexOf(cell);
            // A missing cell throws. The bottom cell stays where it is and listeners are not
            // notified.
            if (index == -1)
            {
                throw new IllegalArgumentException("can not find cell: ["
                        + cell + "] in list");
            }
            if (index > 0)
            {
                cells.remove(cell);
                cells.add(index - 1, cell);

                Iterator<OnCellItemChangedListener> it = onCellItemChangedListeners
                        .iterator();

                // iteratively notify the listeners
                while (it.hasNext())
                {
                    OnCellItemChangedListener li = it.next();
                    li.onLayerChanged(cell, index - 1);
                }
            }
        }

        /**
         * Move the cell to the top of the layer. (one layer up)
         */
        public void layerUp(FreeCell cell)
        {
            // find the cell
            int index = cells.indexOf(cell);
            if (index == -1)
            {
                throw new IllegalArgumentException("can not find cell: ["
                        + cell + "] in list");
            }
            // The top cell stays where it is and listeners are not notified.
            if (index < cells.size() - 1)
            {
                cells.remove(cell);
                cells.add(index + 1, cell);

                Iterator<OnCellItemChangedListener> it = onCellItemChangedListeners
                        .iterator();

                // iteratively notify the listeners
                while (it.hasNext())
                {
                    OnCellItemChangedListener li = it.next();
                    li.onLayerChanged(cell, index + 1);
                }
            }
        }

        /**
         * Remove all content of the list.
         *
         */
        public void clear()
        {
            // Drops every cell without notifying any listener and leaves the token as it was.
            cells.clear();
        }

        /**
         * Set the focused cell of the list; null clears the focus.
         *
         * @param cell
         *            the cell take focus
         */
        public final void setTokenCell(FreeCell cell)
        {
            // Clearing an already empty token is skipped. Any other call, even one that sets the
            // same cell again, notifies every listener.
            if (cell == null && token == null)
            {
                return;
            }

            token = cell;
            Iterator<OnTokenChangedListener> it = onTokenChangedListeners
                    .iterator();

            // iteratively notify the listeners
            while (it.hasNext())
            {
                OnTokenChangedListener li = it.next();
                li.onTokenChanged(token);
            }
        }

        /**
         * Returns the focused cell of the list.
         *
         * @return the cell take focus
         */
        public final FreeCell getToken()
        {
            return token;
        }

        /**
         * Whether the given FreeCell is focused.
         *
         * @return true - is focused, false - not
         */
        public boolean isToken(FreeCell cell)
        {
            return cell == token;
        }

        /**
         * Whether there is no token now.
         *
         * @return true - no token now; false - is
         */
        public boolean isTokenNull()
        {
            return token == null;
        }

        /**
         * Returns an iterator over the list
         */
        @Override
        public Iterator<FreeCell> iterator()
        {
            return cells.iterator();
        }

        /**
         * Removes the focused cell from the list.
         */
        public boolean removeToken()
        {
            if (token != null)
            {
                return remove(token);
            }
            return false;
        }

        public Activity getContext()
        {
            return context;
        }

        /**
         * Passes the touch to the topmost cell that takes it, else to the
         * token.
         */
        void switchToken(PointF point, int mode)
        {
            // Tests cells from the end of the list, the top, and gives the touch to the first that
            // accepts it. The current token is the fallback and is then handed the touch.
            FreeCell cell = getToken();

            int size = cells.size();
            for (int i = size - 1; i >= 0; i--)
            {
                FreeCell touched = cells.get(i);
                if (touched.touchIn(point, mode, owner.isDragSelect))
                {
                    cell = touched;
                    break;
                }
            }

            cell.touchIn(point, mode, owner.isDragSelect);
        }

        /**
         * Appends the specified FreeCell to the end of this list.
         *
         * @throws NullPointerException
         *             if <code>freeCell</code> is null
         */
        public void add(FreeCell freeCell)
        {
            if (freeCell == null)
            {
                throw new NullPointerException("cell cannot be null");
            }
            cells.addLast(freeCell);

            Iterator<OnCellItemChangedListener> it = onCellItemChangedListeners
                    .iterator();

            // iteratively notify the listeners
            while (it.hasNext())
            {
                OnCellItemChangedListener li = it.next();
                li.onCellAdded(freeCell);
            }
        }

        /**
         * Inserts the specified FreeCell at the specified position to the list.
         *
         * @throws NullPointerException
         *             if <code>freeCell</code> is null
         */
        public void add(int index, FreeCell freeCell)
        {
            if (freeCell == null)
            {
                throw new NullPointerException("cell cannot be null");
            }
            cells.add(index, freeCell);

            Iterator<OnCellItemChangedListener> it = onCellItemChangedListeners
                    .iterator();

            // iteratively notify the listeners
            while (it.hasNext())
            {
                OnCellItemChangedListener li = it.next();
                li.onCellAdded(freeCell);
            }
        }

        /**
         * Removes this cell from this list.
         *
         * @throws NullPointerException
         *             if <code>freeCell</code> is null
         */
        public boolean remove(FreeCell freeCell)
        {
            // If the cell is the token, focus is cleared and token listeners receive null before
            // item listeners hear of the removal. The removal is announced even for a cell that is
            // not in the list, and the return value tells whether it was.
            if (freeCell == null)
            {
                throw new NullPointerException("cannot remove null cell");
            }

            if (freeCell.equals(token))
            {
                token = null;

                Iterator<OnTokenChangedListener> it = onTokenChangedListeners
                        .iterator();

                // iteratively notify the listeners
                while (it.hasNext())
                {
                    OnTokenChangedListener li = it.next();
                    li.onTokenChanged(token);

                }
            }

            Iterator<OnCellItemChangedListener> it = onCellItemChangedListeners
                    .iterator();

            // iteratively notify the listeners
            while (it.hasNext())
            {
                OnCellItemChangedListener li = it.next();
                li.onCellRemoved(freeCell);
            }

            return cells.remove(freeCell);
        }

        /**
         * the number of cells remains in the list
         *
         * @return cell number
         */
        public int size()
        {
            return cells.size();
        }

        /**
         * set the cell as focus.
         */
        public void switchIdToken(int type, int id)
        {
            // The first cell matching both type and id becomes the token, and the token is cleared
            // when none matches. cell is reset after each miss, so a loop that finishes without a
            // match leaves null.
            Iterator<FreeCell> itCell = cells.iterator();
            FreeCell cell = null;
            while (itCell.hasNext())
            {
                cell = itCell.next();// 遍历
                if (cell.type == type && id == cell.id)
                {
                    break;
                }
                cell = null;
            }
            setTokenCell(cell);
        }

        /**
         * set the cell as focus.
         */
        public void switchTimeToken(int type, int time)
        {
            // The first cell of the type whose start_time to end_time range, both ends included,
            // contains time. With none, the token is cleared.
            Iterator<FreeCell> itCell = cells.iterator();
            FreeCell cell = null;
            while (itCell.hasNext())
            {
                cell = itCell.next();// 遍历
                if (cell.type == type
                        && time >= cell.start_time && time <= cell.end_time)
                {
                    break;
                }
                cell = null;
            }
            setTokenCell(cell);
        }

        /**
         * set the cell as focus.
         */
        public void switchTimeToken(int type, int time, PointF p)
        {
            // Among cells of the type active at time, one under the point wins over one that is
            // not. Within each group, the latest start_time wins, and equal start times keep the
            // earlier cell in the list. With no active cell at all, the token is cleared.
            Iterator<FreeCell> itCell = cells.iterator();
            FreeCell cell = null;
            FreeCell lastCreateCell = null;
            while (itCell.hasNext())
            {
                FreeCell tmpCell = itCell.next();// 遍历
                if (tmpCell.type == type
                        && time >= tmpCell.start_time
                        && time <= tmpCell.end_time)
                {
                    if (lastCreateCell == null
                            || tmpCell.start_time > lastCreateCell.start_time)
                    {
                        lastCreateCell = tmpCell;
                    }

                    if (tmpCell.getXRectF().contains(p.x, p.y))
                    {
                        if (cell == null
                                || tmpCell.start_time > cell.start_time)
                        {
                            cell = tmpCell;
                        }
                    }
                }
            }

            if (cell != null)
            {
                setTokenCell(cell);
            }
            else
            {
                setTokenCell(lastCreateCell);
            }

        }

        /**
         * The first cell with the id, whatever its type, or null.
         */
        public FreeCell findCellById(int id)
        {
            Iterator<FreeCell> itCell = cells.iterator();
            FreeCell cell = null;
            while (itCell.hasNext())
            {
                cell = itCell.next();// 遍历
                if (cell.getId() == id)
                {
                    break;
                }
                cell = null;
            }
            return cell;
        }

        public FreeCell findFreeCellById(int type, int id)
        {
            Iterator<FreeCell> itCell = cells.iterator();
            FreeCell cell = null;
            while (itCell.hasNext())
            {
                cell = itCell.next();// 遍历
                if (cell.type == type && id == cell.id)
                {
                    break;
                }
                cell = null;
            }
            return cell;
        }

        public FreeCell findFreeCellByTime(int type, int time)
        {
            Iterator<FreeCell> itCell = cells.iterator();
            FreeCell cell = null;
            while (itCell.hasNext())
            {
                cell = itCell.next();// 遍历
                if (cell.type == type && time >= cell.start_time
                        && time <= cell.end_time)
                {
                    break;
                }
                cell = null;
            }
            return cell;
        }

        /**
         * Among active cells of the type whose hit rectangle contains the point, returns the one
         * with the highest id.
         */
        public FreeCell findFreeCellByTimePoint(int type, int time, float x,
                float y)
        {
            Iterator<FreeCell> itCell = cells.iterator();
            FreeCell cell = null;
            while (itCell.hasNext())
            {
                FreeCell tmpCell = itCell.next();// 遍历
                if (tmpCell.type == type
                        && time >= tmpCell.start_time
                        && time <= tmpCell.end_time)
                {
                    if (tmpCell.getXRectF().contains(x, y))
                    {
                        if (cell == null || tmpCell.id > cell.id)
                        {
                            cell = tmpCell;
                        }
                    }
                }
            }
            return cell;
        }

        public FreeCell findFreeCellByTimePoint(int type, int freeCellId,
                int time, float x, float y)
        {
            // Picks the next cell to focus at a point. The current cell (freeCellId) is skipped,
            // and the first other active cell whose own rectangle contains the inverse-mapped
            // point wins.
            Iterator<FreeCell> itCell = cells.iterator();
            FreeCell cell = null;
            Matrix matrix = new Matrix();
            LinkedList<FreeCell> listFreeCell = new LinkedList<FreeCell>();
            while (itCell.hasNext())
            {
                FreeCell tmpCell = itCell.next();// 遍历
                if (tmpCell.type == type
                        && time >= tmpCell.start_time
                        && time <= tmpCell.end_time)
                {
                    listFreeCell.add(tmpCell);
                    if (freeCellId == tmpCell.id) {
                        continue;
                    }
                    if (tmpCell.getXRectF().contains(x, y))
                    {
                        matrix.reset();
                        matrix.set(tmpCell.getMatrix());
                        matrix.invert(matrix);
                        float[] xy = new float[2];
                        matrix.mapPoints(xy, new float[]
                                {x, y});
                        if (xy[0] > 0 && xy[0] < tmpCell.getCellWidth()
                                && xy[1] > 0
                                && xy[1] < tmpCell.getCellHeight())
                        {
                            if (cell == null || tmpCell.id > cell.id)
                            {
                                cell = tmpCell;
                            }
                        }
                    }
                }
                // The scan stops at the first hit, so list order decides among overlapping cells.
                if (cell != null)
                {
                    break;
                }
            }
            // nothing hit: take the cell after the current one
            if (cell == null && listFreeCell.size() > 1)
            {
                // Cycles through the active cells. In [A, B, C] with B current and nothing hit, C
                // is chosen, and with C current it wraps to A. If freeCellId is not among them,
                // the second one is chosen. A single active cell gives null.
                int postion = 0;
                for (int j = 0; j < listFreeCell.size(); j++)
                {
                    if (listFreeCell.get(j).id == freeCellId)
                    {
                        postion = j;
                    }
                }
                if ((postion + 1) >= listFreeCell.size())
                {
                    cell = listFreeCell.get(0);
                }
                else
                {
                    cell = listFreeCell.get(postion + 1);
                }
            }
            return cell;
        }

        public void printTextStatus()
        {
            if (cells != null)
            {
                Iterator<FreeCell> fc = this.cells.iterator();
                while (fc.hasNext())
                {
                    fc.next();
                }
            }
        }

        /**
         * The owner's context must be an Activity; any other context throws ClassCastException
         * here.
         */
        public TokenList(FreePuzzleView owner)
        {
            this.owner = owner;
            this.context = (Activity) owner.getContext();
            cells = new LinkedList<FreeCell>();
            Collections.synchronizedCollection(cells);
        }

        private Activity context;

        private FreePuzzleView owner;

        private LinkedList<FreeCell> cells;
        /**
         * The cell what is edited now.
         */
        private FreeCell token;

        /**
         * Listeners can only be added. The view registers its invalidate hooks only on the default
         * list made in init, so lists created by setTokenList start with none.
         */
        private ArrayList<OnCellItemChangedListener> onCellItemChangedListeners = new ArrayList<OnCellItemChangedListener>();

        private ArrayList<OnTokenChangedListener> onTokenChangedListeners = new ArrayList<OnTokenChangedListener>();

        public void addOnCellItemChangedListener(
                OnCellItemChangedListener onCellItemChangedListener)
        {
            onCellItemChangedListeners.add(onCellItemChangedListener);
        }

        public void addOnTokenChangedListener(
                OnTokenChangedListener onTokenChangedListener)
        {
            onTokenChangedListeners.add(onTokenChangedListener);
        }

        public static interface OnCellItemChangedListener
        {
            void onCellAdded(FreeCell f);

            void onCellRemoved(FreeCell f);

            void onLayerChanged(FreeCell f, int id);
        }

        public static interface OnTokenChangedListener
        {
            void onTokenChanged(FreeCell f);
        }

        /**
         * Only forwards to the owner's OnCellMirror. The cell itself is left untouched here.
         */
        public void mirrorCell(FreeCell fc)
        {
            if(owner != null)
            {
                if(owner.onCellMirror != null)
                {
                    owner.onCellMirror.onCellMirror(fc);
                }
            }
        }

        /**
         * Only forwards to the owner's OnCellDelete. The cell stays in the list unless that
         * listener removes it.
         */
        public void removeCell(FreeCell fc)
        {
            if (owner != null)
            {
                if (owner.onCellDelete != null)
                {
                    owner.onCellDelete.oncelldelete(fc);
                }

            }
        }

        public void layerTokenUp()
        {
            if (token != null)
            {
                layerUp(token);
            }
        }

        public void layerTokenDown()
        {
            if (token != null)
            {
                layerDown(token);
            }
        }

        public FreePuzzleView getOwner()
        {
            return owner;
        }

        /**
         * Replaces the element without notifying listeners or touching the token.
         */
        public void set(int location, FreeCell object)
        {
            cells.set(location, object);
        }
    }

    public TokenList getTokenList()
    {
        return tokenList;
    }

    /**
     * Switches the list that drawing, touch and all add and update methods use. An unknown key
     * creates and stores a new empty list. Every add*FreeCell calls this, so after one runs, the
     * current list is that kind's.
     */
    public void setTokenList(String tokenListKey)
    {
        if (map_tokenList.get(tokenListKey) != null)
        {
            tokenList = map_tokenList.get(tokenListKey);
        }
        else
        {
            tokenList = new TokenList(this);
            map_tokenList.put(tokenListKey, tokenList);
        }
    }

    /**
     * 画笔数据初始化
     */
    public void initDrawListFreeCell(ArrayList<FxStickerEntity> resultFxList)
    {
        if (resultFxList != null && resultFxList.size() > 0)
        {
            Iterator<FxStickerEntity> it = resultFxList.iterator();
            while (it.hasNext())
            {
                FxStickerEntity fse = it.next();
                addDrawFreeCell(fse).SetCellInit((values, initMatrix) -> {
                });
            }
        }
    }

    /**
     * 画笔屏幕数据更新
     */
    public void updateDrawFreeCell(MyView my_view,
            FxStickerEntity fx_sticker_param)
    {
        // Drawing cells are type 2 and are repositioned by the same routine as stickers.
        updateFxStickerFreeCell(my_view, fx_sticker_param,
                2);
    }

    /**
     * 画笔数据设置
     */
    public FreeCell addDrawFreeCell(FxStickerEntity fx_sticker_param)
    {
        // A type 2 cell in the drawing list. The four-argument addText leaves the offset
        // unchanged, so the cell first lands at the view center until initStickerFreeCell moves it
        // to stickerPosX and stickerPosY.
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_DRAW);
        fc = addText("s", fx_sticker_param.getBorder(),
                2, 0);
        initStickerFreeCell(fx_sticker_param, fc);
        return fc;
    }

    /**
     * GIF贴图数据初始化
     */
    public void initGifListFreeCell(ArrayList<FxStickerEntity> resultFxList)
    {
        if (resultFxList != null && resultFxList.size() > 0)
        {
            Iterator<FxStickerEntity> it = resultFxList.iterator();
            while (it.hasNext())
            {
                FxStickerEntity fse = it.next();
                addGifFreeCell(fse).SetCellInit((values, initMatrix) -> {
                });
            }
        }
    }

    public void updateGifFreeCell(MyView my_view, FxStickerEntity stickerEntity)
    {
        updateFxStickerFreeCell(my_view, stickerEntity,
                4);
    }

    /**
     * 添加GIF贴图
     */
    public FreeCell addGifFreeCell(FxStickerEntity fx_stcker_param)
    {
        // A type 4 cell in the GIF list, placed by initStickerFreeCell.
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_GIF);
        fc = addText("s", fx_stcker_param.getBorder(),
                4, 0);

        initStickerFreeCell(fx_stcker_param, fc);

        return fc;
    }

    /**
     * 更新可触摸控件的位置
     */
    private void updateFxStickerFreeCell(MyView my_view,
            FxStickerEntity fx_stcker_param, int stickerType)
    {
        // Shared by the sticker, mark sticker, GIF, drawing and video updates, which differ only
        // in type. Focuses the entity's cell, and moves it only when the entity has keyframes.
        // stickerPosX and stickerPosY are the fallback, and positions are scaled from the
        // edit-time view size to the GL view size, as for mosaics.
        if (tokenList == null)
            return;
        tokenList.switchIdToken(stickerType, fx_stcker_param.id);
        setIsShowCurFreeCell(true);
        FreeCell allFreeCell = tokenList.getToken();

        if (my_view == null || allFreeCell == null)
            return;

        if (fx_stcker_param.moveDragList.size() == 0)
        {
            return;
        }

        float currentRenderTime = my_view.getRenderTime() / 1000f;
        int glViewWidth = my_view.glViewWidth;
        int glViewHeight = my_view.glViewHeight;

        float stickerModifyViewWidth = fx_stcker_param.stickerModifyViewWidth == 0 ? glViewWidth
                : fx_stcker_param.stickerModifyViewWidth;
        float stickerModifyViewHeight = fx_stcker_param.stickerModifyViewHeight == 0 ? glViewHeight
                : fx_stcker_param.stickerModifyViewHeight;

        float fx = fx_stcker_param.stickerPosX;
        float fy = fx_stcker_param.stickerPosY;

        FxMoveDragEntity moveDragEntity = fx_stcker_param
                .getMoveDragEntity(currentRenderTime);
        if (moveDragEntity != null)
        {
            fx = moveDragEntity.posX;
            fy = moveDragEntity.posY;
        }
        float centerX = glViewWidth * fx / stickerModifyViewWidth;
        float centerY = glViewHeight * fy / stickerModifyViewHeight;
        PointF centerXY = allFreeCell.getCenter();
        if ((int) (centerXY.x) != (int) centerX
                || (int) (centerXY.y) != (int) centerY)
        {
            setCenterMatrix(centerX, centerY);
        }
    }

    private void initStickerFreeCell(FxStickerEntity fx_stcker_param,
            FreeCell fc)
    {
        // Times are passed through unchanged here, unlike the text setup, which converts seconds.
        // The placement order is the same: position, rotationInit, stored matrix, integer
        // recentering, then the matrix copied back to the entity.
        fc.setTime(fx_stcker_param.gVideoStartTime,
                fx_stcker_param.gVideoEndTime);
        fc.setId(fx_stcker_param.id);
        fc.translateToCenter((int) fx_stcker_param.stickerPosX,
                (int) fx_stcker_param.stickerPosY);
        if (fx_stcker_param.rotate_init != 0)
        {
            fc.rotationInit = fx_stcker_param.rotate_init;
            fc.initFlag = false;
        }
        if (!SystemUtility.isArrayEmpty(fx_stcker_param.matrix_value))
        {
            Matrix tmpMatix = new Matrix();
            tmpMatix.setValues(fx_stcker_param.matrix_value);
            fc.setMatrix(tmpMatix);
        }

        float centerX = fx_stcker_param.stickerPosX;
        float centerY = fx_stcker_param.stickerPosY;
        PointF centerXY = fc.getCenter();
        if ((int) (centerXY.x) != (int) centerX
                || (int) (centerXY.y) != (int) centerY)
        {
            setCenterMatrix(centerX, centerY);
        }

        fc.getMatrix().getValues(fx_stcker_param.matrix_value);

        setDragSelectNot();

        setTouchDrag(true);
    }

    /**
     * 贴图初始化
     */
    public void initStickerListFreeCell(ArrayList<FxStickerEntity> resultFxList)
    {
        if (resultFxList != null && resultFxList.size() > 0)
        {
            Iterator<FxStickerEntity> it = resultFxList.iterator();
            while (it.hasNext())
            {
                FxStickerEntity fse = it.next();
                addStickerFreeCell(fse).SetCellInit((values, initMatrix) -> {
                });
            }
        }
    }

    /**
     * Skips entries with fxDynalTextEntity, which initDynalTextListFreeCell adds instead, so the
     * two methods split the text entities between them.
     */
    public void initTextListFreeCell(Context context,ArrayList<TextEntity> resultTextList)
    {
        if (resultTextList != null && resultTextList.size() > 0)
        {
            Iterator<TextEntity> it = resultTextList.iterator();
            while (it.hasNext())
            {
                TextEntity te = it.next();
                if (te.fxDynalTextEntity != null)
                    continue;
                addTextFreeCell(context,te).SetCellInit((values, initMatrix) -> {
                });
            }
        }
    }

    /**
     * The same keyframe repositioning as stickers, for type 0 text. offset_x and offset_y are the
     * fallback, and textModifyViewWidth and textModifyViewHeight give the edit-time size. A null
     * text returns early.
     */
    public void updateTextFreeCell(MyView my_view, TextEntity text)
    {
        if (tokenList == null || text == null)
            return;
        tokenList.switchIdToken(0, text.id);
        setIsShowCurFreeCell(true);
        FreeCell allFreeCell = tokenList.getToken();

        if (my_view == null || allFreeCell == null)
            return;

        if (text.moveDragList.size() == 0)
        {
            return;
        }

        float currentRenderTime = my_view.getRenderTime() / 1000f;
        int glViewWidth = my_view.glViewWidth;
        int glViewHeight = my_view.glViewHeight;

        float textModifyViewWidth = text.textModifyViewWidth == 0 ? glViewWidth
                : text.textModifyViewWidth;
        float textModifyViewHeight = text.textModifyViewHeight == 0 ? glViewHeight
                : text.textModifyViewHeight;

        float fx = text.offset_x;
        float fy = text.offset_y;

        FxMoveDragEntity moveDragEntity = text
                .getMoveDragEntity(currentRenderTime);
        if (moveDragEntity != null)
        {
            fx = moveDragEntity.posX;
            fy = moveDragEntity.posY;
        }
        float centerX = glViewWidth * fx / textModifyViewWidth;
        float centerY = glViewHeight * fy / textModifyViewHeight;
        PointF centerXY = allFreeCell.getCenter();
        if ((int) (centerXY.x) != (int) centerX
                || (int) (centerXY.y) != (int) centerY)
        {
            setCenterMatrix(centerX, centerY);
        }
    }

    /**
     * 添加贴图
     */
    public FreeCell addStickerFreeCell(FxStickerEntity fx_stcker_param)
    {
        // A type 1 cell in the sticker list, placed by initStickerFreeCell.
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_STICKER);
        fc = addText("s", fx_stcker_param.getBorder(),
                1,
                0);
        initStickerFreeCell(fx_stcker_param, fc);
        return fc;
    }

    /**
     * 添加水印贴图
     */
    public FreeCell addMarkStickerFreeCell(FxStickerEntity fx_stcker_param)
    {
        // Type 6, the same type as mark text, but kept in its own list.
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_MARK_STICKER);
        fc = addText("s", fx_stcker_param.getBorder(),
                6, 0);
        initStickerFreeCell(fx_stcker_param, fc);
        return fc;
    }

    public void updateStickerFreeCell(MyView my_view,
            FxStickerEntity fx_stcker_param)
    {
        updateFxStickerFreeCell(my_view, fx_stcker_param,
                1);
    }

    public void updateMarkStickerFreeCell(MyView my_view,
            FxStickerEntity fx_stcker_param)
    {
        updateFxStickerFreeCell(my_view, fx_stcker_param,
                6);
    }

    /**
     * 视频贴图初始化
     */
    public void initVideoListFreeCell(ArrayList<FxStickerEntity> resultStickerList)
    {
        if (resultStickerList != null && resultStickerList.size() > 0)
        {
            Iterator<FxStickerEntity> it = resultStickerList.iterator();
            while (it.hasNext())
            {
                FxStickerEntity fse = it.next();
                addVideoFreeCell(fse).SetCellInit((values, initMatrix) -> {
                });
            }
        }
    }

    /**
     * 更新视频贴图的位置
     */
    public void updateVideoFreeCell(MyView my_view, FxStickerEntity text)
    {
        // Video overlays are type 9 and are repositioned like stickers.
        updateFxStickerFreeCell(my_view, text,
                9);
    }

    /**
     * 添加视频贴图
     */
    public FreeCell addVideoFreeCell(FxStickerEntity fx_stcker_param)
    {
        FreeCell fc = null;
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_VIDEO);
        fc = addText("s", fx_stcker_param.getBorder(),
                9,
                0);
        initStickerFreeCell(fx_stcker_param, fc);

        return fc;
    }

    /**
     * The handle's angle now minus rotationInit: a handle stored at 45 that now sits at 75 gives
     * 30. Also overwrites the shared mid field.
     */
    public float getCellCurRotation(FreeCell cell)
    {
        mid = cell.getCenter();
        RectF rotate = cell.getRotateRectF();
        float midX = rotate.centerX();
        float midY = rotate.centerY();
        float rotationCurrent = getRotationXX(midX,
                midY, mid);
        rotationCurrent = rotationCurrent - cell.rotationInit;
        return rotationCurrent;
    }

    public Bitmap getScaleBitmap() {
        return scaleBitmap;
    }

    public Bitmap getDeleteBitmap() {
        return deleteBitmap;
    }

    public Bitmap getDragSelectBitmap() {
        return dragSelectBitmap;
    }

    public Bitmap getDragNormalBitmap() {
        return dragNormalBitmap;
    }

    public Bitmap getMirrorBitmap() {
        return mirrorBitmap;
    }

    public Bitmap getRotateBitmap() {
        return rotateBitmap;
    }

    /**
     * Replaces the delete icon. release() will recycle whatever bitmap is set here.
     */
    public void setDeleteBitmap(Bitmap deleteBitmap) {
        this.deleteBitmap = deleteBitmap;
    }

}
