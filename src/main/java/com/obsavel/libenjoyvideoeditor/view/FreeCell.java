/*
 * Models one editable overlay element (a text frame, a bitmap sticker or a framed text image)
 * whose local box, cellWidth by cellHeight, is placed on screen by an affine matrix. setMatrix and
 * the other placement calls feed mapPoints(), which maps the four local corners and rebuilds the
 * corner hit boxes for the delete, drag, mirror, rotate and scale handles. draw and touchIn then
 * read those mapped corners. The cell lives in a token list whose owner view supplies the handle
 * bitmaps and is invalidated on changes, and the list's token check decides whether the frame and
 * handles appear. randomAnim runs a timed transform through a background thread that posts to a
 * Handler.
 */
package com.obsavel.libenjoyvideoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import enjoy.log.Logger;

public class FreeCell {
    private static final int TEXT_ROW_MARGIN = 20;
    private static final int TEXT_LEFT_MARGIN = 8;
    private static final int INTERVAL_LIMIT = 500;
    private static final int REFRESH_TIMES = 50;
    public static final int CELL_TYPE_TEXT = 0;
    public static final int CELL_TYPE_STICKER = 1;
    public static final int CELL_TYPE_DRAW = 2;
    public static final int CELL_TYPE_FX = 3;
    public static final int CELL_TYPE_GIF = 4;
    public static final int CELL_TYPE_MOSAICS = 5;
    public static final int CELL_TYPE_MARK = 6;
    public static final int CELL_TYPE_DYNAL_TEXT = 7;
    public static final int CELL_TYPE_COVER_TEXT = 8;
    public static final int CELL_TYPE_VIDEO_OVERLAY = 9;
    public static final int CELL_TYPE_MARK_TEXT = 10;
    OnFontTypeCell onFontTypeCell;
    /**
     * OnCellChangedListener 接口
     */
    private OnCellChangedListener cellChangedListener;
    /**
     * 记录矩阵变换变量
     */
    private Matrix matrix = new Matrix();
    /**
     * 保存的矩阵变换
     */
    private Matrix saveMatrix = new Matrix();
    /**
     * 空白区域宽
     */
    private int cellWidth = -1;
    /**
     * 空白区域高
     */
    private int cellHeight = -1;
    /**
     * 空白bitmap
     */
    private Bitmap bitmap;
    Canvas mCanvas;
    private RectF realRect;
    private RectF mirrorRectF;
    private RectF rotateRectF;
    private RectF scaleRectF;
    private RectF flatRectF;
    private RectF dragRectF;
    /**
     * Centre of the mapped bounds; touchIn writes it just before isTouchInArea reads it, and it
     * stays null until the first body hit.
     */
    private PointF center;


    /**
     * Cell ID
     */
    public int id;
    /**
     * 空白边框间距
     */
    private float spaceScale = 0.2f;
    /**
     * Time of the last body touch with pointCount 0; touchIn compares the next such touch against
     * it to detect a double click within 500 ms.
     */
    private long touchStartTime;

    /**
     * 是否可移动
     */
    private boolean touchMovable = true;
    /**
     * 是否可点击
     */
    private boolean touchable = true;
    /**
     * 是否查看距中
     */
    private boolean translateToCenter = true;
    /**
     * Owning list; drawing, visibility and window queries all dereference it, and getContentTop
     * fails fast with a NullPointerException when it is missing.
     */
    private FreePuzzleView.TokenList tokenList;
    private OnClickListener onClickListener;
    /**
     * Lines of the text: setText(String) fills it by width wrapping, while GetTextIfon replaces it
     * with the newline split or with the whole text as one entry.
     */
    public List<String> texts = new ArrayList<>();

    /**
     * Hit box of the delete handle, centred on the mapped top-left corner; every mapPoints() call
     * rebuilds it, and it becomes an empty rect while the cell is locked.
     */
    private RectF delteRectF;


    /**
     * 位图到目标区域的缩放比例
     */
    private float xScale = 1.0f, yScale = 1.0f;


    /**
     * When false, a selected cell is drawn without the outline path and without its handles.
     */
    private boolean drawFrame = true;

    /**
     * Position in the token list recorded when setVisible(false) removes the cell, so that
     * setVisible(true) can put it back in the same stacking slot.
     */
    private int index = 0;


    /**
     * 画画笔
     */
    private Paint paint;
    /**
     * When true, a selected cell is drawn without its frame and handles, as drawText and drawIcons
     * check.
     */
    public boolean isPreview;


    /**
     * Changing the flag repaints the owner at once, so the token list must already be set.
     */
    public void setPreview(boolean preview) {
        isPreview = preview;
        tokenList.getOwner().invalidate();
    }

    public boolean isPreview() {
        return isPreview;
    }

    /**
     * Cached pixel offsets where -1 means not yet computed; each is measured once per cell from
     * the window and then never refreshed.
     */
    int statusHeight = -1;
    int contentTop = -1;


    /**
     * Shared by every cell: setBitmap assigns it as the cell's paint, so a change made through one
     * bitmap cell's paint reaches every cell that uses it.
     */
    public static final Paint defaultPaint = new Paint();

    /**
     * Guard used by getContentTop, which reads the window through the token list.
     */
    private void checkTokenList() {
        if (tokenList == null) {
            throw new NullPointerException("tokenList is required");
        }
    }

    /**
     * Draws only the selection overlay for a text-mode cell: the outline of realRect in cell
     * coordinates and, in drag-select mode, a filled highlight. The text glyphs are not drawn
     * here. Canvas.setMatrix replaces the whole canvas transform with a copy of the cell matrix,
     * and the save/restore pair returns the canvas to the caller's state on both branches.
     */
    private void drawText(Canvas canvas) {
        canvas.save();
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        canvas.setMatrix(matrix);

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "zdg102", "matrix:" + matrix.toString());
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "zdg102", "realRect:" + realRect.toString());

        if (this.tokenList.isToken(this) && !isPreview) {
            canvas.drawRect(realRect, framePaint);
            if (tokenList != null && tokenList.getOwner() != null && tokenList.getOwner().isDragSelect && !EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
                canvas.drawRect(realRect, dragPaint);
            }
            canvas.restore();
        } else {
            canvas.restore();
        }

    }

    OnInitCell onInitCell;

    /**
     * Registers a one-shot callback: the next drawIcons call that finds mapped corners passes
     * them, together with the live matrix when changed is true, and then clears the listener.
     */
    public void SetCellInit(OnInitCell onInitCell) {
        this.onInitCell = onInitCell;
    }


    /**
     * Draws the bitmap through the cell matrix, so its pixels fill the local box before mapping.
     * The outline visits indices 0-1, 2-3, 6-7, 4-5 (top-left, top-right, bottom-right,
     * bottom-left), so the path follows the rotated quadrilateral instead of crossing itself.
     */
    private void drawBitmap(Canvas canvas) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "zdg102", "drawBitmap");
        canvas.save();
        canvas.drawBitmap(bitmap, matrix, defaultPaint);
        if (tokenList.isToken(this) && drawFrame) {
            Path path = new Path();
            path.moveTo(mapPoints[0], mapPoints[1]);
            path.lineTo(mapPoints[2], mapPoints[3]);
            path.lineTo(mapPoints[6], mapPoints[7]);
            path.lineTo(mapPoints[4], mapPoints[5]);
            path.close();
            canvas.drawPath(path, framePaint);

            drawIcons(canvas, true);
        }
    }

    /**
     * Places the handle bitmaps centred on mapped corners in screen space. No cell matrix is
     * applied, so the icons keep their size and stay upright whatever the cell's scale or
     * rotation. The corner pairs are top-left 0-1, top-right 2-3, bottom-left 4-5 and bottom-right
     * 6-7. These positions must match the hit boxes built in mapPoints(), or taps would miss the
     * drawn icons.
     */
    private void drawIcons(Canvas canvas, boolean changed) {
        canvas.save();
        if (onInitCell != null && mapPoints != null) {
            if (changed) {
                onInitCell.onpPintsChanged(mapPoints, getMatrix());
            }
            // Cleared even when changed is false, so the callback fires at most once.
            onInitCell = null;
        }
        if (isPreview) {
            return;
        }
        // In drag-select mode only the select icon is shown, at the top-right corner, and all the
        // usual handles are skipped.
        if (getTokenList().getOwner().isDragSelect && !EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
            if (!isLock && type != CELL_TYPE_FX && effectMode != 1 && type != CELL_TYPE_MARK && type != CELL_TYPE_DYNAL_TEXT && !EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
                //画选择
                Bitmap bitmap = getTokenList().getOwner().getDragSelectBitmap();
                float x = mapPoints[2] - bitmap.getWidth() / 2;
                float y = mapPoints[3] - bitmap.getHeight() / 2;
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                canvas.drawBitmap(bitmap, matrix, defaultPaint);
            }
        } else {
            //画缩放
            if (!isLock && type == CELL_TYPE_MOSAICS) {
                Bitmap bitmap = getTokenList().getOwner().getScaleBitmap();
                float x = mapPoints[6] - bitmap.getWidth() / 2;
                float y = mapPoints[7] - bitmap.getHeight() / 2;
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                canvas.drawBitmap(bitmap, matrix, defaultPaint);
            }

            //画镜面
            if (!reverseIcon && !isLock && type != CELL_TYPE_MOSAICS && type != CELL_TYPE_FX && type != CELL_TYPE_MARK && type != CELL_TYPE_VIDEO_OVERLAY && type != CELL_TYPE_DYNAL_TEXT && type != CELL_TYPE_MARK_TEXT) {
                Bitmap bitmap = getTokenList().getOwner().getMirrorBitmap();
                float x = mapPoints[4] - bitmap.getWidth() / 2;
                float y = mapPoints[5] - bitmap.getHeight() / 2;
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                canvas.drawBitmap(bitmap, matrix, defaultPaint);

            }

            //画拖动
            if (!isLock && type != CELL_TYPE_FX && effectMode != 1 && type != CELL_TYPE_DYNAL_TEXT && type != CELL_TYPE_MARK && type != CELL_TYPE_COVER_TEXT && type != CELL_TYPE_DYNAL_TEXT && showDragIcon&&!EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
                Bitmap bitmap = getTokenList().getOwner().getDragNormalBitmap();
                // With reverseIcon the drag icon moves to the bottom-left, which the hidden mirror
                // icon leaves free, and delete moves to the top-right; this matches getDragRectF
                // and getDeleteRectF.
                float x = reverseIcon ? mapPoints[4] - bitmap.getWidth() / 2 : mapPoints[2] - bitmap.getWidth() / 2;
                float y = reverseIcon ? mapPoints[5] - bitmap.getHeight() / 2 : mapPoints[3] - bitmap.getHeight() / 2;
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                canvas.drawBitmap(bitmap, matrix, defaultPaint);
            }

            //画删除
            if (!isLock && type != CELL_TYPE_FX && type != CELL_TYPE_MARK_TEXT) {
                Bitmap bitmap = getTokenList().getOwner().getDeleteBitmap();
                float x = reverseIcon ? mapPoints[2] - bitmap.getWidth() / 2 : mapPoints[0] - bitmap.getWidth() / 2;
                float y = reverseIcon ? mapPoints[3] - bitmap.getHeight() / 2 : mapPoints[1] - bitmap.getHeight() / 2;
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                canvas.drawBitmap(bitmap, matrix, defaultPaint);
            }

            //画放大缩小旋转
            if (!isLock && type != CELL_TYPE_MOSAICS && type != CELL_TYPE_MARK_TEXT) {
                Bitmap bitmap = getTokenList().getOwner().getRotateBitmap();
                float x = mapPoints[6] - bitmap.getWidth() / 2;
                float y = mapPoints[7] - bitmap.getHeight() / 2;
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                canvas.drawBitmap(bitmap, matrix, defaultPaint);
            }

        }
        canvas.restore();

    }

    /**
     * Draws the framed text image, but only while the cell is selected. The canvas takes the cell
     * matrix shifted down by getContentTop(). The bitmap is inset by offset/2 on each side, which
     * is why its constructor adds offset to both sizes. Align.CENTER centres the text
     * horizontally, and shifting the baseline by half of ascent plus descent centres it
     * vertically. Example: box height 100, ascent -40 and descent 10 give y = 50 + 15 = 65.
     */
    private void drawTextBitmap(Canvas canvas) {
        canvas.save();
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        matrix.postTranslate(0, getContentTop());
        canvas.setMatrix(matrix);

        if (tokenList.isToken(this)) {
            canvas.drawRect(realRect, framePaint);

            if (text != null) {
                canvas.drawBitmap(bitmap, realRect.left + offset / 2, realRect.top + offset / 2, paint);
                paint.setTextAlign(Paint.Align.CENTER);
                float x = (realRect.right - realRect.left) / 2;
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float y = (realRect.bottom - realRect.top) / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2;
                canvas.drawText(text, +realRect.left + x, realRect.top + y, paint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    public void draw(Canvas canvas, Bitmap bitmap, boolean changed) {
        // Picks the drawing path by mode. Mode 1 with text gives the text frame. Mode 0 with a
        // non-null bitmap argument gives drawBitmap, which draws the cell's own bitmap field; the
        // argument only gates the branch. Mode 2 gives the text image. Handles follow whenever the
        // cell is selected and drawFrame is set. Of the constructors, only the text-with-mRects
        // one sets isDrawShow.
        if (!isDrawShow) return;

        if (text != null && mode == 1) {
            drawText(canvas);
        } else if (bitmap != null && mode == 0) {
            drawBitmap(canvas);
        } else if (mode == 2) {
            drawTextBitmap(canvas);
        }
        if (tokenList.isToken(this) && drawFrame) {
            drawIcons(canvas, changed);
        }
    }

    /**
     * 获取裁剪宽高
     *
     * @return
     */
    public int getCellWidth() {
        return cellWidth;
    }

    /**
     * 设置裁剪宽高
     */
    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    /**
     * 获取裁剪宽高
     *
     * @return
     */
    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * 设置裁剪宽高
     */
    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    /**
     * 设置矩阵
     *
     * @param matrix
     */
    public void setMatrix(Matrix matrix) {
        // Matrix.set copies the values, so later edits to the caller's matrix do not move the
        // cell; mapPoints() then refreshes the corners and handle boxes.
        this.matrix.set(matrix);
        mapPoints();
    }

    /**
     * Returns the live matrix; editing it directly leaves the mapped corners and handle boxes
     * stale until mapPoints() runs.
     */
    public Matrix getMatrix() {
        return matrix;
    }


    /**
     * 获取字体大小
     *
     * @return
     */
    public int getTextSize() {
        // The float text size is truncated to an int.
        return (int) paint.getTextSize();
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    /**
     * 获取字体颜色
     *
     * @return
     */
    public int getColor() {
        return paint.getColor();
    }

    /**
     * 设置字体颜色
     */
    public void setColor(int color) {
        // Keeps fontcolor in step with the paint colour.
        fontcolor = color;
        paint.setColor(color);
    }


    public String getTypeface() {
        return fonttype;
    }

    /**
     * 设置字体
     */
    public void setTypeFace(Context context, OnFontTypeCell onFontTypeCell, String type) {

        // The type name is only stored; the paint always receives the same fixed font asset.
        this.fonttype = type;
        this.onFontTypeCell = onFontTypeCell;
        relDraw = true;
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/Roboto-Black.ttf"));
    }

    /**
     * 获取Paint
     *
     * @return
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * Paint Setter方法
     *
     * @param paint
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }


    /**
     * Bitmap cell in mode 0. rectF is still null here, so setBitmap sizes the box to the bitmap
     * and the scale is 1.
     */
    public FreeCell(FreePuzzleView.TokenList tokenList, Bitmap bitmap) {
        init();
        this.tokenList = tokenList;
        mode = CELL_TYPE_TEXT;
        setBitmap(bitmap);
    }

    /**
     * Text image cell in mode 2; bitmap must be non-null. The box is the bitmap grown by offset on
     * both axes, so a 100x40 bitmap with offset 20 gives a 120x60 box and leaves the 10 px margin
     * that drawTextBitmap uses.
     */
    public FreeCell(FreePuzzleView.TokenList tokenList, String text, Bitmap bitmap) {
        init();
        this.tokenList = tokenList;
        mode = CELL_TYPE_DRAW;
        this.bitmap = bitmap;
        setText(text, new RectF(0, 0, bitmap.getWidth() + offset, bitmap.getHeight() + offset));

    }

    public int bmp_w;
    public int bmp_h;

    public void setBmpWh(int width, int height) {
        bmp_w = width;
        bmp_h = height;
    }


    /**
     * Text cell in mode 1 and the only constructor that sets isDrawShow. mRects holds left, top,
     * right and bottom, and its width and height become tempw and temph. Sticker-like, draw,
     * effect and mosaic types get a box at the origin, tempw wide and temph*hightLine high.
     * Dynamic text, mark text and plain text with an effectMode other than 1 take mRects itself.
     * Each type also sets the stroke width of the shared frame paint.
     */
    public FreeCell(FreePuzzleView.TokenList tokenList, String text, int[] mRects, int stype, int effectMode) {
        init();
        this.tokenList = tokenList;
        isDrawShow = true;
        initFlag = true;
        mode = CELL_TYPE_STICKER;

        type = stype;
        this.effectMode = effectMode;
        tempw = mRects[2] - mRects[0];
        temph = mRects[3] - mRects[1];
        GetTextIfon(text);
        switch (type) {
            case CELL_TYPE_STICKER:
            case CELL_TYPE_MARK:
            case CELL_TYPE_GIF:
            case CELL_TYPE_VIDEO_OVERLAY:
                // framePaint is static, so this stroke width applies to every cell's frame from
                // now on.
                framePaint.setStrokeWidth(4f);
                setText(text, new RectF(0, 0, tempw, temph * hightLine));
                break;
            case CELL_TYPE_DRAW:
                framePaint.setStrokeWidth(8f);
                setText(text, new RectF(0, 0, tempw, temph * hightLine));
                break;
            case CELL_TYPE_FX:
                framePaint.setStrokeWidth(5f);
                setText(text, new RectF(0, 0, tempw, temph * hightLine));
                break;
            case CELL_TYPE_MOSAICS:
                framePaint.setStrokeWidth(5f);
                setText(text, new RectF(0, 0, tempw, temph * hightLine));
                break;

            case CELL_TYPE_DYNAL_TEXT:
                framePaint.setStrokeWidth(3f);
                // setText(text, RectF) resets the matrix to identity, and setTextT keeps only the
                // width and height, so the left and top of mRects do not offset the cell.
                setText(text, new RectF(mRects[0], mRects[1], mRects[2], mRects[3]));
                break;
            case CELL_TYPE_MARK_TEXT:
                framePaint.setStrokeWidth(3f);
                setText(text, new RectF(mRects[0], mRects[1], mRects[2], mRects[3]));
                break;
            case CELL_TYPE_TEXT:
            case CELL_TYPE_COVER_TEXT:
                if (effectMode == 1) {
                    framePaint.setStrokeWidth(3f);
                    setText(text, new RectF(0, 0, tempw, temph * hightLine));
                } else {
                    framePaint.setStrokeWidth(3f);
                    setText(text, new RectF(mRects[0], mRects[1], mRects[2], mRects[3]));
                }
                break;

        }

    }


    public FreeCell(FreePuzzleView.TokenList tokenList, Bitmap bitmap, RectF rectF) {
        init();
        this.tokenList = tokenList;
        setBitmap(bitmap, rectF);
    }

    /**
     * Creates a fresh anti-aliased black paint with size 50; the constructors that take a paint or
     * a bitmap replace it afterwards.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(50);
        paint.setColor(Color.BLACK);
    }

    /**
     * 构造方法
     *
     * @param paint
     * @param text
     */
    public FreeCell(FreePuzzleView.TokenList tokenList, Paint paint, String text, RectF rectF) {
        // The caller's paint replaces the one init() made and is kept by reference, so later style
        // changes act on the caller's object.
        init();
        this.paint = paint;
        this.tokenList = tokenList;
        setText(text, rectF);
    }


    /**
     * 构造方法
     *
     * @param rectF
     */
    public FreeCell(FreePuzzleView.TokenList tokenList, RectF rectF) {
        // Blank cell covering rectF: the local box has rectF's size, and the matrix is a pure
        // translation to rectF's top-left. For example, rectF (30,40,230,140) gives a 200x100 cell
        // translated by (30,40).
        this.tokenList = tokenList;
        init();
        cellWidth = (int) (rectF.right - rectF.left);
        cellHeight = (int) (rectF.bottom - rectF.top);
        this.rectF = rectF;
        realRect = new RectF(0, 0, cellWidth, cellHeight);
        // points and mapPoints share one array that holds the unmapped corners; the setMatrix call
        // below replaces mapPoints with the mapped ones.
        mapPoints = points = new float[]{0, 0, cellWidth, 0, 0, cellHeight, cellWidth, cellHeight};
        Matrix matrix = new Matrix();
        matrix.postTranslate(rectF.left, rectF.top);
        setMatrix(matrix);
    }

    public String text;
    public float local_x, local_y;

    public void setXY(float x, float y) {
        this.local_x = x;
        this.local_y = y;
    }

    public boolean relDraw = true;

    /**
     * Sets the text and sizes the cell from rectF, without wrapping. A null or empty text returns
     * before anything changes. An existing rectF wins over rectRect, so callers that need a new
     * box assign rectF first, as setText(text, RectF) and updatesetText do.
     */
    public void setTextT(String text, RectF rectRect) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (this.rectF == null) {
            this.rectF = rectRect;
        }
        int textWidth = (int) this.rectF.width();

        if (text == null) {
            throw new NullPointerException("text cannot be null");
        }

        if (text.length() == 0) {
            return;
        }
        this.text = text;

        this.cellWidth = (int) this.rectF.width();
        this.cellHeight = (int) this.rectF.height();

        // After this, mapPoints holds local corners instead of screen corners until mapPoints()
        // runs again. The rect getters and getWidth call it themselves; getMapPoints does not.
        realRect = new RectF(0, 0, cellWidth, cellHeight);
        mapPoints = points = new float[]{0, 0, cellWidth, 0, 0, cellHeight, cellWidth, cellHeight};
        if (cellChangedListener != null) {
            cellChangedListener.onTextChanged(text);
        }
    }

    public String getText() {
        return text;
    }


    /**
     * Wraps text to rectF's width with the current paint, fills texts, then fits the box height to
     * the measured lines. Without a box it starts 360 wide and 0 high. A null or empty text is
     * ignored.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (this.rectF == null) {
            this.rectF = new RectF(0, 0, 360, 0);
        }
        int textWidth = (int) this.rectF.width();

        if (text == null) {
            throw new NullPointerException("text cannot be null");
        }

        if (text.length() == 0) {
            return;
        }
        this.text = text;
        texts.clear();
        int h = 0;
        float w = 0;
        int offsetW = 0;
        // 按可用宽度把文字切成多行
        for (int i = 0; i < text.length() - 1; i++) {
            w = w + paint.measureText(text, i, i + 1);
            if (textWidth > w) {
                continue;
            } else {
                String str = text.substring(offsetW, i);
                h = h + getTextHeight(str);
                texts.add(str);
                w = 0;
                w = w + paint.measureText(text, i, i + 1);
                offsetW = i;
            }
        }
        {
            String str = text.substring(offsetW, text.length());
            texts.add(str);
            h = h + getTextHeight(str);
        }


        // The height is kept between h+20 and h+70. For example, lines totalling 120 px grow a
        // 0-high box to 140, and shrink a 300-high box to 190.
        if (this.rectF.height() < h + 20) {
            this.rectF.bottom += h + 20 - this.rectF.height();
        } else if (this.rectF.height() > h + 20 + 50) {
            this.rectF.bottom -= this.rectF.height() - (h + 20 + 50);
        }

        // Extra width by style: 16 for styles 0, 1 and any other value, 20 for style 2 and 25 for
        // style 3.
        int UxOffset = 16;
        switch (this.style) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                UxOffset = 20;
                break;
            case 3:
                UxOffset = 25;
                break;
        }

        // rectF is edited in place, so each call widens the box again and the next wrap uses the
        // wider width; that object may be one a caller passed in.
        this.rectF.right += UxOffset;

        this.cellWidth = (int) this.rectF.width();
        this.cellHeight = (int) this.rectF.height();

        realRect = new RectF(0, 0, cellWidth, cellHeight);
        mapPoints = points = new float[]{0, 0, cellWidth, 0, 0, cellHeight, cellWidth, cellHeight};
        if (cellChangedListener != null) {
            cellChangedListener.onTextChanged(text);
        }
    }


    /**
     * Replaces the box and resets the matrix to identity before setting the text, so any earlier
     * move, scale or rotation is dropped.
     */
    public void setText(String text, RectF rectF) {
        this.rectF = rectF;
        setMatrix(new Matrix());
        setTextT(text, rectF);
    }

    /**
     * Applies the text constructor's per-type box rules again to the current text, then recentres
     * the cell on (x, y). The recentring builds a fresh translation, so earlier rotation and scale
     * are dropped.
     */
    public void updateTextFxEffect(int[] mRects, int type, int effectmode, float x, float y) {
        this.type = type;
        this.effectMode = effectmode;
        tempw = mRects[2] - mRects[0];
        temph = mRects[3] - mRects[1];
        // GetTextIfon runs with the new type and effectMode, which decide whether the text is
        // split on newlines; text must be non-null when it is split.
        GetTextIfon(text);
        switch (type) {
            case CELL_TYPE_STICKER:
            case CELL_TYPE_MARK:
            case CELL_TYPE_GIF:
            case CELL_TYPE_VIDEO_OVERLAY:
                framePaint.setStrokeWidth(4f);
                setText(text, new RectF(0, 0, tempw, temph * hightLine));
                break;
            case CELL_TYPE_DRAW:
                framePaint.setStrokeWidth(8f);
                setText(text, new RectF(0, 0, tempw, temph * hightLine));
                break;
            case CELL_TYPE_FX:
                framePaint.setStrokeWidth(5f);
                setText(text, new RectF(0, 0, tempw, temph * hightLine));
                break;
            case CELL_TYPE_MOSAICS:
                framePaint.setStrokeWidth(5f);
                setText(text, new RectF(0, 0, tempw, temph * hightLine));
                break;
            case CELL_TYPE_MARK_TEXT:
                framePaint.setStrokeWidth(3f);
                setText(text, new RectF(mRects[0], mRects[1], mRects[2], mRects[3]));
                break;
            case CELL_TYPE_DYNAL_TEXT:
                framePaint.setStrokeWidth(3f);
                setText(text, new RectF(mRects[0], mRects[1], mRects[2], mRects[3]));
                break;

            case CELL_TYPE_TEXT:
            case CELL_TYPE_COVER_TEXT:
                if (effectMode == 1) {
                    framePaint.setStrokeWidth(3f);
                    setText(text, new RectF(0, 0, tempw, temph * hightLine));
                } else {
                    framePaint.setStrokeWidth(3f);
                    setText(text, new RectF(mRects[0], mRects[1], mRects[2], mRects[3]));
                }
                break;
        }
        float xX = x;
        float xYS = y;
        translateToCenter((int) xX, (int) xYS);
    }

    /**
     * Works like setText(text, RectF) but keeps the current matrix.
     */
    public void updatesetText(String text, RectF rectF) {
        this.rectF = rectF;
        setTextT(text, rectF);
    }

    public void setRotate(float value) {
    }

    /**
     * 两点间距离
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    private float getDistanceOfTwoPoints(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    private float getDistanceOfTwoPoints(Point p1, Point p2) {
        return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * Layout box in pre-matrix coordinates. Constructors and setters store the caller's reference,
     * and setText(String) changes it in place.
     */
    private RectF rectF;

    public void setBitmap(Bitmap bitmap, RectF rectF) {
        this.rectF = rectF;
        setBitmap(bitmap);
    }

    /**
     * Maps the bitmap into rectF by scaling first and then translating, so local coordinates are
     * bitmap pixels. Example: a 200x100 bitmap placed into (50,60,450,260) is scaled by 2 and
     * translated by (50,60), which takes its corner (200,100) to (450,260). A null rectF becomes
     * the bitmap bounds, giving a scale of 1.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.rectF == null) {
            this.rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        xScale = (rectF.width()) / (float) (bitmap.getWidth());
        yScale = (rectF.height()) / (float) (bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);
        matrix.postTranslate(rectF.left, rectF.top);
        // setMatrix runs before cellWidth and cellHeight change, so its mapping uses the old size.
        // The points arrays are rebuilt below, and mapPoints() must run again to get screen
        // corners.
        setMatrix(matrix);
        cellWidth = bitmap.getWidth();
        cellHeight = bitmap.getHeight();
        this.bitmap = bitmap;
        realRect = new RectF(0, 0, cellWidth, cellHeight);
        mapPoints = points = new float[]{0, 0, cellWidth, 0, 0, cellHeight, cellWidth, cellHeight};
        // From here on the cell paints with the shared static paint.
        this.paint = defaultPaint;
        if (cellChangedListener != null) {
            cellChangedListener.onBitmapChanged(bitmap);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public PointF getCellWH() {
        return getCellWH(matrix);
    }


    /**
     * Size of the axis-aligned bounds of the mapped box. Under rotation this is larger than the
     * true sides: a 100x100 box turned 45 degrees gives about 141x141.
     */
    public PointF getCellWH(Matrix matrix) {
        RectF src = new RectF(0, 0, cellWidth, cellHeight);
        matrix.mapRect(src);
        return new PointF(src.width(), src.height());
    }

    public RectF getXRectF() {
        RectF src = new RectF(0, 0, cellWidth, cellHeight);
        matrix.mapRect(src);
        return src;
    }


    /**
     * 获取中心点
     *
     * @return
     */
    public PointF getCenter() {
        return getCenter(matrix);
    }

    /**
     * Centre of the mapped bounds. For an affine map this equals the mapped centre of the box,
     * because the mapped box is a parallelogram that is symmetric about its centre.
     */
    public PointF getCenter(Matrix matrix) {
        RectF src = new RectF(0, 0, cellWidth, cellHeight);
        matrix.mapRect(src);
        return new PointF(src.centerX(), src.centerY());
    }

    /**
     * 保存现有矩阵状态
     */
    public void saveMatrixState() {
        // Snapshot that randomAnim and its handler use as their starting point, and that
        // translateToCenter fills before it replaces the matrix.
        saveMatrix.set(this.matrix);
    }

    public Matrix getSaveMatrix() {
        return saveMatrix;
    }

    /**
     * Animates the cell so that its local origin reaches (values[0], values[1]) and the box fits
     * inside values[2] by values[3], spinning on the way and ending with an extra rotation of
     * values[4] degrees. The current side lengths come from the top and right edges, and the angle
     * from the top edge. A background thread posts 50 messages to handler, one every 20 ms, and
     * the handler applies each step to the matrix on its own thread.
     */
    public void randomAnim(float[] values) {
        float[] f = mapPoints();
        float w = (float) Math.sqrt(Math.pow(f[2] - f[0], 2) + Math.pow(f[3] - f[1], 2));
        float h = (float) Math.sqrt(Math.pow(f[6] - f[2], 2) + Math.pow(f[7] - f[3], 2));
        float atan = (float) Math.toDegrees(Math.atan2(f[3] - f[1], f[2] - f[0]));
        // s is the uniform scale that fits both target sides; for example, a 200x100 box fitted
        // into 100x100 gives s = 0.5.
        float sw = values[2] / w, sh = values[3] / h, s = Math.min(sw, sh);
        saveMatrixState();
        Matrix matrix = new Matrix();
        matrix.set(getSaveMatrix());
        PointF center = getCenter(matrix);
        matrix.postRotate(-atan, center.x, center.y);
        matrix.postScale(s, s, center.x, center.y);
        // Mapping an empty rect at the origin gives the point where the local origin lands after
        // un-rotating and scaling; each step then translates by one fiftieth of the gap to the
        // target.
        RectF rectF = new RectF();
        matrix.mapRect(rectF);
        float dX = (values[0] - rectF.left) / 50;
        float dY = (values[1] - rectF.top) / 50;
        // Scale and rotation are spread over the first 35 steps, so s^(1/35) compounds back to s.
        // 2520 degrees is seven full turns, and subtracting the starting angle makes the total
        // spin end axis-aligned. Example: atan 30 gives (2520-30)/35, about 71.1 degrees per step
        // and 2490 degrees in total, ending at 2520, a multiple of 360.
        float mScaleD = (float) Math.pow(s, 1.0 / 35);
        float mRotateD = (2440 + 80 - atan) / 35;
        float[] values2 = new float[]{dX, dY, mScaleD, mRotateD, values[4]};

        // Every step's message carries the same values2 array, with the step number in what.
        new Thread() {
            int i = 0;

            @Override
            public void run() {
                super.run();

                while (i < 50) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(i, values2).sendToTarget();
                    i++;
                }
            }
        }.start();

    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs the cell, and that thread must have a Looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Each step builds on the current matrix. Steps 0 to 34 scale and rotate about the current
        // centre, step 49 adds the final rotation, and every step translates by the per-step
        // delta. Scaling and rotating about the centre leave it in place, so after 50 steps the
        // translations alone have moved it by 50 times the delta.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "msg what:" + msg.what);
            float[] floats = (float[]) msg.obj;
            saveMatrixState();
            PointF center = getCenter();
            Matrix matrix = new Matrix(getSaveMatrix());
            if (msg.what < 35) {
                float s = (float) floats[2];
                matrix.postScale(s, s, center.x, center.y);
                matrix.postRotate(floats[3], center.x, center.y);
            }
            if (msg.what == 49)
                matrix.postRotate(floats[4], center.x, center.y);
            matrix.postTranslate(floats[0], floats[1]);
            setMatrix(matrix);
            getTokenList().getOwner().invalidate();
        }
    };

    public void setScale(float s, float x, float y, float scaleFlatLeftAngleValue) {
        mapPoints();
    }

    private int style;

    public int getStyle() {
        return style;
    }

    /**
     * Same as setMatrix.
     */
    public void setBoxMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        mapPoints();
    }


    /**
     * points holds the unmapped corners. mapPoints holds the corners as mapped by the last
     * mapPoints() call, as x,y pairs in the order top-left, top-right, bottom-left, bottom-right.
     */
    private float[] points;
    private float[] mapPoints;

    public RectF getMirrorRectF() {
        return mirrorRectF;
    }

    /**
     * With reverseIcon the delete handle sits at the top-right, whose hit box is dragRectF.
     */
    public RectF getDeleteRectF() {
        mapPoints();
        if (reverseIcon) {
            return dragRectF;
        } else {
            return delteRectF;
        }
    }

    public RectF getScaleRectF() {
        mapPoints();
        return scaleRectF;
    }

    public RectF getRotateRectF() {
        mapPoints();
        return rotateRectF;
    }

    public RectF getFlatRectF() {
        mapPoints();
        return flatRectF;
    }

    /**
     * With reverseIcon the drag handle sits at the bottom-left, whose hit box is mirrorRectF.
     */
    public RectF getDragRectF() {
        mapPoints();
        if (reverseIcon) {
            return mirrorRectF;
        }
        return dragRectF;
    }

    /**
     * Returns the last computed array without refreshing it.
     */
    public float[] getMapPoints() {
        return mapPoints;
    }


    /**
     * Horizontal distance between the mapped top-left and bottom-right corners. Under rotation it
     * differs from the side length; a 90-degree turn, for example, swaps width and height.
     */
    public int getWidth() {
        mapPoints();
        return (int) Math.abs(mapPoints[6] - mapPoints[0]);
    }

    public int getHeight() {
        mapPoints();
        return (int) Math.abs(mapPoints[7] - mapPoints[1]);
    }

    /**
     * map points
     *
     * @return results point
     */
    public float[] mapPoints() {
        // Maps the local corners and rebuilds every handle hit box from them. Each box is centred
        // on its corner, so a corner at (300,200) with a 48x48 icon gives (276,176,324,224). Icon
        // sizes come from the owner's bitmaps, and if a lookup throws, for example with no owner,
        // the sizes not yet read keep the default of 48. A disabled handle gets the empty rect
        // (-1,-1,-1,-1), which RectF.contains never matches, so touchIn ignores it.
        float[] srcPoints = new float[]{
                0f, 0f,
                cellWidth, 0f,
                0f, cellHeight,
                cellWidth, cellHeight
        };
        matrix.mapPoints(srcPoints);
        mapPoints = srcPoints;
        int rotateBitmapWidth = 48;
        int rotateBitmapHeight = 48;
        int deleteBitmapWidth = 48;
        int deleteBitmapHeight = 48;
        int scaleBitmapWidth = 48;
        int scaleBitmapHeight = 48;
        int dragNormalBitmapWidth = 48;
        int dragNormalBitmapHeight = 48;
        int mirrorBitmapWidth = 48;
        int mirrorBitmapHeight = 48;

        try {
            deleteBitmapWidth = getTokenList().getOwner().getDeleteBitmap().getWidth();
            deleteBitmapHeight = getTokenList().getOwner().getDeleteBitmap().getHeight();
            scaleBitmapWidth = getTokenList().getOwner().getScaleBitmap().getWidth();
            scaleBitmapHeight = getTokenList().getOwner().getScaleBitmap().getHeight();
            dragNormalBitmapWidth = getTokenList().getOwner().getDragNormalBitmap().getWidth();
            dragNormalBitmapHeight = getTokenList().getOwner().getDragNormalBitmap().getHeight();
            mirrorBitmapWidth = getTokenList().getOwner().getMirrorBitmap().getWidth();
            mirrorBitmapHeight = getTokenList().getOwner().getMirrorBitmap().getHeight();
            rotateBitmapWidth = getTokenList().getOwner().getRotateBitmap().getWidth();
            rotateBitmapHeight = getTokenList().getOwner().getRotateBitmap().getHeight();
        } catch (Exception e) {
            // 取不到图标尺寸时其余保持默认值 48
        }

        float deleteTopX = mapPoints[0] - deleteBitmapWidth / 2;
        float deleteTopY = mapPoints[1] - deleteBitmapHeight / 2;
        delteRectF = new RectF(deleteTopX, deleteTopY, deleteTopX + deleteBitmapWidth, deleteTopY + deleteBitmapHeight);
        if (isLock) {
            delteRectF = new RectF(-1, -1, -1, -1);
        }

        deleteTopX = mapPoints[4] - mirrorBitmapWidth / 2;
        deleteTopY = mapPoints[5] - mirrorBitmapHeight / 2;
        mirrorRectF = new RectF(deleteTopX, deleteTopY, deleteTopX + mirrorBitmapWidth, deleteTopY + mirrorBitmapHeight);
        if (isLock || type == CELL_TYPE_VIDEO_OVERLAY) {
            mirrorRectF = new RectF(-1, -1, -1, -1);
        }

        deleteTopX = mapPoints[6] - rotateBitmapWidth / 2;
        deleteTopY = mapPoints[7] - rotateBitmapHeight / 2;
        rotateRectF = new RectF(deleteTopX, deleteTopY, deleteTopX + rotateBitmapWidth, deleteTopY + rotateBitmapHeight);
        // Rotate and scale share the bottom-right corner, so an unlocked cell has exactly one of
        // them live: scale for mosaics and rotate for every other type.
        if (isLock || type == CELL_TYPE_MOSAICS) {
            rotateRectF = new RectF(-1, -1, -1, -1);
        }

        deleteTopX = mapPoints[6] - scaleBitmapWidth / 2;
        deleteTopY = mapPoints[7] - scaleBitmapHeight / 2;
        scaleRectF = new RectF(deleteTopX, deleteTopY, deleteTopX + scaleBitmapWidth, deleteTopY + scaleBitmapHeight);
        if (isLock || type != CELL_TYPE_MOSAICS) {
            scaleRectF = new RectF(-1, -1, -1, -1);
        }

        deleteTopX = mapPoints[2] - dragNormalBitmapWidth / 2;
        deleteTopY = mapPoints[3] - dragNormalBitmapHeight / 2;
        dragRectF = new RectF(deleteTopX, deleteTopY, deleteTopX + dragNormalBitmapWidth, deleteTopY + dragNormalBitmapHeight);
        // When the drag handle is disabled, reverseIcon hides the bottom-left box instead, because
        // in that layout the top-right box serves as the delete handle.
        if (isLock||type == CELL_TYPE_FX || effectMode == 1 || type == CELL_TYPE_DYNAL_TEXT || type == CELL_TYPE_COVER_TEXT || type == CELL_TYPE_DYNAL_TEXT) {
            if (reverseIcon) {
                mirrorRectF = new RectF(-1, -1, -1, -1);
            } else {
                dragRectF = new RectF(-1, -1, -1, -1);
            }
        }

        return srcPoints;
    }

    /**
     * Visibility means membership in the token list, which setVisible edits.
     */
    public boolean isVisible() {
        return tokenList.contains(this);
    }

    public FreePuzzleView.TokenList getTokenList() {
        return tokenList;
    }

    public void setTokenList(FreePuzzleView.TokenList tokenList) {
        this.tokenList = tokenList;
    }

    public float[] getPoints() {
        return points;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }


    public RectF getRectF() {
        return rectF;
    }


    public void setTranslateToCenter(boolean translateToCenter) {
        this.translateToCenter = translateToCenter;
    }

    public boolean isTranslateToCenter() {
        return translateToCenter;
    }

    public RectF mapRectF() {
        RectF rectF = new RectF(0, 0, cellWidth, cellHeight);
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * translate to <x,y>
     *
     * @param x
     * @param y
     */
    public void translateToCenter(int x, int y) {
        // The old matrix goes to saveMatrix first. The new matrix is a pure translation that puts
        // the box centre at (x, y), using integer halves; for example, a 201x80 box centred at
        // (500,300) is translated by (400,260).
        saveMatrixState();
        Matrix matrix = new Matrix();
        matrix.postTranslate(x - cellWidth / 2, y - cellHeight / 2);
        setMatrix(matrix);
    }


    /**
     * Called by setBitmap, the text setters and setVisible.
     */
    public interface OnCellChangedListener {
        /**
         * bitmap cell中bitmap被改变时调用
         *
         * @param bitmap
         */
        void onBitmapChanged(Bitmap bitmap);

        /**
         * cell中text被修改时调用
         *
         * @param text
         */
        void onTextChanged(String text);

        /**
         * cell 可见性改变时调用
         *
         * @param visible
         */
        void onCellVisibilityChanged(boolean visible);
    }

    public void setOnCellChangedListener(OnCellChangedListener onCellChangedListener) {
        this.cellChangedListener = onCellChangedListener;
    }

    /**
     * 是否可移动
     *
     * @return
     */

    public boolean isTouchMoveable() {
        // A cell that is not touchable is never movable, whatever touchMovable says.
        if (!touchable) {
            return false;
        } else {
            return touchMovable;

        }
    }

    public boolean isTouchable() {
        {
            return touchable;
        }
    }


    /**
     * @param touchMovable 设置可移动
     */

    public void setTouchMovable(boolean touchMovable) {
        this.touchMovable = touchMovable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * @param visible 设置可见
     */
    public void setVisible(boolean visible) {
        // Hiding records the current index and removes the cell. Showing reinserts it at that
        // index when the index is below the list size, otherwise appends it, and also appends if
        // the indexed add throws. For example, a cell hidden at index 3 is appended if the list
        // has since shrunk to 2 entries.
        if (!visible) {
            index = tokenList.indexOf(this);
            tokenList.remove(this);
        } else {
            if (tokenList.size() > index) {
                try {
                    tokenList.add(index, this);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    tokenList.add(this);
                }
            } else {
                tokenList.add(this);
            }
        }

        if (cellChangedListener != null) {
            cellChangedListener.onCellVisibilityChanged(visible);
        }

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDrawFrame(boolean drawFrame) {
        this.drawFrame = drawFrame;
    }

    public interface OnClickListener {
        public void onClick(FreeCell cell);

        public void onDoubleClick(FreeCell cell);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Dispatches a single click; touchIn handles double clicks on its own.
     */
    public void notifyOnClick() {
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }
    }

    /**
     * Static paints shared by all cells; the text constructor and updateTextFxEffect change
     * framePaint's stroke width for every cell.
     */
    public static final Paint framePaint;
    public static final Paint dragPaint;

    static {
        defaultPaint.setAntiAlias(true);
        defaultPaint.setColor(Color.BLUE);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);

        dragPaint = new Paint();
        dragPaint.setAntiAlias(true);
        dragPaint.setColor(Color.parseColor("#5eff2d6f"));
    }


    public static final String TOKENLIST_VIDEO_OVERLAY = "FreePuzzleViewVideoOverlayEntity";

    public interface OnFontTypeCell {
        void onFontTypeChanged(float f);
    }

    public interface OnInitCell {
        void onpPintsChanged(float[] mapPoints, Matrix matrix);
    }

    /**
     * Same as getMapPoints, with no refresh.
     */
    public float[] getMapPoint() {
        return mapPoints;
    }

    /**
     * Extent of the mapped top-left to bottom-right diagonal on each axis, after refreshing the
     * corners.
     */
    public int[] getMapPointWH() {
        mapPoints();
        int[] hw = new int[2];
        hw[0] = (int) Math.abs(mapPoints[6] - mapPoints[0]);
        hw[1] = (int) Math.abs(mapPoints[7] - mapPoints[1]);
        return hw;
    }

    /**
     * Applies the affine part of the matrix by hand to the box tempw by temph. In the getValues
     * order, scale and skew x sit at 0 and 1, the x translation at 2, skew and scale y at 3 and 4,
     * and the y translation at 5; the perspective row is ignored.
     */
    private void getFourPoint(float[] points_x, float[] points_y) {
        float[] values = new float[9];
        matrix.getValues(values);
        //left_up
        points_x[0] = values[0] * 0 + values[1] * 0 + values[2];
        points_y[0] = values[3] * 0 + values[4] * 0 + values[5];
        //right_up
        points_x[1] = values[0] * tempw + values[1] * 0 + values[2];
        points_y[1] = values[3] * tempw + values[4] * 0 + values[5];
        //left_down
        points_x[2] = values[0] * 0 + values[1] * temph + values[2];
        points_y[2] = values[3] * 0 + values[4] * temph + values[5];
        //right_down
        points_x[3] = values[0] * tempw + values[1] * temph + values[2];
        points_y[3] = values[3] * tempw + values[4] * temph + values[5];

    }

    /**
     * True side lengths of the mapped tempw by temph box, taken from the top and left edges and
     * rounded; unlike getWidth, they stay correct under rotation. For example, a 100x50 box scaled
     * by 2 and rotated 90 degrees gives 200 and 100.
     */
    public int[] getFreeCellWHPoint() {
        int[] points = new int[2];
        float[] points_x = new float[4];
        float[] points_y = new float[4];
        getFourPoint(points_x, points_y);
        points[0] = Math.round((float) Math.sqrt((points_x[0] - points_x[1]) * (points_x[0] - points_x[1]) + (points_y[0] - points_y[1]) * (points_y[0] - points_y[1])));
        points[1] = Math.round((float) Math.sqrt((points_x[0] - points_x[2]) * (points_x[0] - points_x[2]) + (points_y[0] - points_y[2]) * (points_y[0] - points_y[2])));
        return points;
    }

    private boolean isLock;

    public boolean isLock() {
        return isLock;
    }

    /**
     * Invalidates the owner; the handle boxes switch to empty on the next mapPoints() call.
     */
    public void setLock(boolean lock) {
        isLock = lock;
        getTokenList().getOwner().invalidate();
    }

    public int move_direction = -1;

    public void setMoveDirection(int move_direction)
    {
        this.move_direction = move_direction;
    }

    /*设置是否显示拖动图标*/
    private boolean showDragIcon = true;

    public boolean getShowDragIcon() {
        return showDragIcon;
    }

    public void setShowDragIcon(boolean showDragIcon) {
        this.showDragIcon = showDragIcon;
    }

    /**
     * Drawing mode: 0 for bitmap, 1 for text frame and 2 for text image. It is -1 until a
     * constructor sets it, and the bitmap-with-rect, paint and rect constructors leave it at -1.
     */
    public int mode = -1;
    public String png_path;
    public float textWidth = 0.0f;
    public long start_time = 0;
    public long end_time = 0;
    public int type = CELL_TYPE_TEXT;
    /**
     * Margin added to text image boxes, half of it on each side.
     */
    public int offset = 20;
    /**
     * Line count set by GetTextIfon; the constructor's box rules multiply temph by it.
     */
    public int hightLine = 1;
    public int fontcolor = Color.WHITE;
    public String fonttype;
    public int effectMode;
    public Paint.Align align = Paint.Align.CENTER;
    public float rotationInit = 0;
    public boolean initFlag = true;
    /**
     * Swaps the handle slots: delete moves to the top-right, drag to the bottom-left, and mirror
     * is hidden.
     */
    private boolean reverseIcon = false;
    /**
     * Width and height of the last mRects passed in; getFourPoint and getFreeCellWHPoint measure
     * this box instead of cellWidth by cellHeight.
     */
    public int tempw;
    public int temph;
    /**
     * draw returns at once while this is false.
     */
    public boolean isDrawShow;


    public void setReverseIcon(boolean reverseIcon) {
        this.reverseIcon = reverseIcon;
    }

    public void setPng_path(String png_path) {
        this.png_path = png_path;
    }

    public void setTime(long start, long end) {
        this.start_time = start;
        this.end_time = end;
    }

    /**
     * Only plain text with effectMode 0 is split on newlines: "a\nb\nc" gives three lines and a
     * hightLine of 3. Every other case keeps the whole text as one line. text must be non-null on
     * the split path.
     */
    public void GetTextIfon(String text) {
        texts = new ArrayList<>();
        if (type == CELL_TYPE_TEXT && effectMode == 0) {
            // The split lines are copied into a modifiable list.
            texts = new ArrayList<>(Arrays.asList(text.split("\n")));
            hightLine = texts.size();
        } else {
            hightLine = 1;
            texts.add(text);
        }
    }


    /**
     * Top of the visible display frame, cached. When it is 0, the status bar dimension is read by
     * reflection; if that fails the value stays 0 and is never retried. The token list's context
     * must provide a window.
     */
    public int getStatusHeight() {
        if (statusHeight == -1) {
            Rect localRect = new Rect();
            tokenList.getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
            statusHeight = localRect.top;
            if (0 == statusHeight) {
                Class<?> localClass;
                try {
                    localClass = Class.forName("com.android.internal.R$dimen");
                    Object localObject = localClass.newInstance();
                    int i5 = Integer.parseInt(localClass.getField("status_bar_height")
                            .get(localObject).toString());
                    statusHeight = tokenList.getContext().getResources()
                            .getDimensionPixelSize(i5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return statusHeight;
    }

    /**
     * Frame top plus status height plus 35 px, computed once; drawTextBitmap shifts the canvas
     * down by this amount.
     */
    public int getContentTop() {
        checkTokenList();
        if (contentTop == -1) {
            Rect rect = new Rect();
            Window window = tokenList.getContext().getWindow();
            Window localWindow = window;
            View localView = localWindow.getDecorView();
            View localView2 = localView;
            localView2.getWindowVisibleDisplayFrame(rect);
            contentTop = rect.top;
            int statusBarHeight = getStatusHeight();
            contentTop = contentTop + (statusBarHeight + 35);
        }
        return contentTop;
    }

    /**
     * Tests whether touch lies between the line through edge AB and that line's mirror through
     * center. The line from center through touch meets AB's line at crossPoint, and the touch is
     * inside when it is nearer to center than crossPoint is. Since the mapped box is symmetric
     * about center, the opposite edge is the same distance away, so two adjacent edges cover all
     * four. Axis-aligned edges and parallel lines return true, leaving the decision to touchIn's
     * bounds test.
     */
    private boolean isTouchInArea(PointF touch, PointF pointA, PointF pointB) {

        if (Math.abs(pointA.x - pointB.x) < 0.1 || Math.abs(pointA.y - pointB.y) < 0.1) {
            return true;
        }
        float k1 = (pointA.y - pointB.y) / (pointA.x - pointB.x);
        float b1 = pointA.y - k1 * pointA.x;

        float k2 = (center.y - touch.y) / (center.x - touch.x);
        float b2 = center.y - k2 * center.x;

        if (Math.abs(k2 - k1) < 0.1) {
            return true;
        }


        PointF crossPoint = new PointF();
        crossPoint.x = (b2 - b1) / (k1 - k2);
        crossPoint.y = k1 * crossPoint.x + b1;

        return Math.pow((touch.x - center.x), 2) + Math.pow((touch.y - center.y), 2) < Math.pow((crossPoint.x - center.x), 2) + Math.pow((crossPoint.y - center.y), 2);

    }

    /**
     * 触摸是否在 cell 或其图标中
     */
    public boolean touchIn(PointF touch, int pointCount, boolean ishandMoveSelect) {
        // Hit-tests the handles first and then the body, after mapPoints() refreshes the handle
        // boxes. A handle hit returns true even when the cell is not touchable. A body hit must
        // fall inside the mapped bounds and between both pairs of opposite edges, and then returns
        // touchable. A first-pointer touch within 500 ms of the previous one calls onDoubleClick.
        boolean result = false;
        RectF rect = mapRectF();
        mapPoints();
        if (rotateRectF.contains(touch.x, touch.y)) {
            return true;
        } else if (delteRectF.contains(touch.x, touch.y)) {
            return true;
        } else if (mirrorRectF.contains(touch.x, touch.y)) {
            return true;
        } else if (dragRectF.contains(touch.x, touch.y)) {
            return true;
        } else if (rect.contains(touch.x, touch.y)) {
            // Stored in the field because isTouchInArea reads it from there.
            center = new PointF();
            center.set((rect.right + rect.left) / 2, (rect.bottom + rect.top) / 2);

            PointF pointA = new PointF(mapPoints[0], mapPoints[1]);
            PointF pointB = new PointF(mapPoints[2], mapPoints[3]);
            PointF pointC = new PointF(mapPoints[4], mapPoints[5]);

            if (!isTouchInArea(touch, pointA, pointB) || !isTouchInArea(touch, pointA, pointC)) {
                result = false;
            } else {
                result = true;
                if (pointCount == 0) {
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "time Interval:" + (System.currentTimeMillis() - touchStartTime));
                    if (System.currentTimeMillis() - touchStartTime < 500 && onClickListener != null) {
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "double click");
                        onClickListener.onDoubleClick(this);
                    }
                    touchStartTime = System.currentTimeMillis();
                }
                return touchable;
            }
        }
        return result;
    }

    /**
     * Height of the glyph bounds, not the font's line height, so a line without descenders
     * measures shorter.
     */
    private int getTextHeight(String string) {
        Rect bounds = new Rect();
        paint.getTextBounds(string, 0, string.length(), bounds);
        return bounds.height();
    }

    public Paint savepaint = new Paint();

    /**
     * Width of the tight glyph bounds under the current paint, which can differ from measureText.
     */
    public int getTextWidth(String string) {
        Rect bounds = new Rect();
        paint.getTextBounds(string, 0, string.length(), bounds);
        return bounds.width();
    }

}
