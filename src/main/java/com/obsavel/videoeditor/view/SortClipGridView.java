/*
 * Turns a GridView of timeline clips into a drag-to-reorder grid, and animates clips out when they
 * are removed. A long press lifts a clip: it is copied into a floating window that follows the
 * finger, and the original cell is hidden. While the finger moves, the cells in between slide one
 * slot with translate animations. When the animation landing on the target slot ends, the
 * adapter's moveItem commits the move. Removing a clip works the same way: later cells slide back
 * one slot and removeAt runs when the last animation ends. The code relies on the adapter being a
 * TimelineAdapter and on the grid having numColumns columns per row.
 */
package com.obsavel.videoeditor.view;

import app.adapter.TimelineAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import app.common.Logger;

import app.resid.DimenResIds;
import app.resid.IdRes;

public class SortClipGridView extends GridView {
    private final String logTag = "SortClipGridView";

    /**
     * Floating snapshot of the lifted cell, shown in its own WindowManager window. A non-null
     * value together with dragPosition != -1 means a drag is in progress.
     */
    private View dragView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragParams = null;
    private Vibrator vibrator;

    /**
     * Column count the slide math assumes. It is never read from the GridView's own column
     * setting.
     */
    private int numColumns = 4;
    /**
     * True from the start of a slide animation until the one that commits the move ends. While
     * true, move events only reposition the floating copy.
     */
    private boolean isAnimating = false;
    private double dragScale = 1;
    /**
     * Position the clip was lifted from. After each committed move it becomes the clip's new
     * position.
     */
    private int startPosition;
    private int dragPosition;
    /**
     * Position under the finger at the last shift or at the drop. It is the target passed to
     * moveItem.
     */
    private int currentPosition;
    /**
     * Scratch field holding the position of the cell being slid in the current loop iteration.
     */
    private int holdPosition;

    private int touchDownX;
    private int touchDownY;
    /**
     * Offset of the touch point inside the lifted cell. It keeps the floating copy under the same
     * spot of the finger.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Bounce thresholds at one third and two thirds of the grid height. A finger outside the
     * middle band scrolls the grid.
     */
    private int downBounceY;
    private int upBounceY;
    private int scrollStep;
    private int spacingX = 10;
    private int spacingY = 10;
    private int itemWidth;
    private int itemHeight;
    private int staggerDelay = 20;
    private int animationDuration = 300;

    private boolean moveEnabled = true;

    private TimelineAdapter sortAdapter = null;

    int dragRawOffsetX;
    int dragRawOffsetY;

    private final int minColumns = 1;
    /**
     * Set while slide animations are scheduled but none has started; cleared in onAnimationStart.
     */
    private boolean hasPendingSwap = false;               // Whether a animation is pending before swap, for lazy swapping
    /**
     * toString of the animation whose end commits the pending move or removal. Other animations
     * finishing compare unequal and do nothing.
     */
    private String lastAnimationTag;

    public SortClipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    /**
     * Recomputes the scroll thresholds from the current height. For example, a height of 900 gives
     * upBounceY 300 and downBounceY 600.
     */
    private void getSpacing() {
        upBounceY = getHeight() * 1 / 3;
        downBounceY = getHeight() * 2 / 3;
    }

    private void setAdapterDragMode() {
        if (sortAdapter == null)
            sortAdapter = (TimelineAdapter) getAdapter();
        sortAdapter.setSkipReveal(false);
    }

    /**
     * Moves the floating copy to the raw finger position minus the grab offset. winY is clamped so
     * the copy stays between the grid's top padding and one item height above its bottom padding.
     * For example, a grid at screen y 200 with height 800, no padding and itemHeight 150 limits
     * winY to 200..850. Afterwards it auto-scrolls using the grid-local y.
     */
    private void updateDragPosition(int x, int y, int rawX, int rawY) {
        if (dragView != null) { // 跟随手势移动
            dragParams.alpha = 0.6f;
            int winX;
            int winY;
            //x精准对准
            winX = rawX - dragOffsetX;
            winY = rawY - dragOffsetY;
            int loc[] = new int[2];
            getLocationOnScreen(loc);
            int padding_top = getPaddingTop();
            int padding_bottom = getPaddingBottom();
            int top_max = loc[1] + padding_top;
            int bottom_max = loc[1] + getHeight() - itemHeight - padding_bottom;
            Logger.info(logTag, "loc x:" + loc[0] + " y:" + loc[1] + " top:" + padding_top + " bottom:" + padding_bottom);
            Logger.info(logTag, "winX:" + winX + "--winY:" + winY + "--rawx:" + rawX + "--rawy:" + rawY + "--wvx:" + dragOffsetX + "--wvy:" + dragOffsetY);
            if (winY < loc[1] + padding_top) {
                winY = top_max;
            } else if (winY > bottom_max) {
                winY = bottom_max;
            }
            dragParams.x = winX;
            dragParams.y = winY;
            windowManager.updateViewLayout(dragView, dragParams);
            scrollNearEdge(y);
        }
    }

    /**
     * Ends a drag. A move that is still pending from slot 1 to slot 0 is committed at once,
     * because its animations may not have run. The adapter is then told to stop skipping the
     * reveal and to redraw, which shows the hidden cell again.
     */
    private void handleDrop(int x, int y) {
        currentPosition = pointToPosition(x, y);
        if (sortAdapter == null)
            sortAdapter = (TimelineAdapter) getAdapter();
        if (hasPendingSwap && startPosition == 1 && currentPosition == 0)
        {
            sortAdapter.moveItem(startPosition, currentPosition);
            isAnimating = false;
            hasPendingSwap = false;
        }
        sortAdapter.setSkipReveal(true);
        sortAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the floating window at the given raw point minus the grab offset, sized to the bitmap
     * times dragScale. The flags keep it from taking focus or touches, so events keep reaching
     * this grid. Any earlier floating copy is removed first.
     */
    public void startDragView(Bitmap bm, int x, int y) {
        removeDragView();
        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.x = x - dragOffsetX;
        dragParams.y = y - dragOffsetY;
        dragParams.width = (int) (dragScale * bm.getWidth());
        dragParams.height = (int) (dragScale * bm.getHeight());
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.windowAnimations = 0;
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, dragParams);
        dragView = iv;
    }

    /**
     * Slides the cells between the lifted clip and the cell under (x, y) by one slot each. Moves
     * toward higher positions pull cells back a slot; lower targets push them forward. Invalid or
     * unchanged positions return at once.
     */
    public void animateItemShift(final int x, final int y) {
        hasPendingSwap = false;
        int newPosition = pointToPosition(x, y);
        if (newPosition <= -1 || newPosition == -1 || newPosition == dragPosition) {
            return;
        }
        currentPosition = newPosition;
        // After this reset dragPosition equals startPosition, so n below is newPosition -
        // startPosition; for example, dragging from 2 to 5 gives n = 3.
        if (dragPosition != startPosition) {
            dragPosition = startPosition;
        }
        int n = dragPosition != startPosition && dragPosition == newPosition ? 0 : newPosition - dragPosition;
        if (n == 0) {
            return;
        }
        int range = Math.abs(n);
        if (newPosition != dragPosition) {
            final int curDragPosition = dragPosition - getFirstVisiblePosition();
            Logger.info(logTag, "curDragPosition:" + curDragPosition + "--dragPosition:" + dragPosition + "--firstPosition:" + getFirstVisiblePosition());
            ViewGroup moveView = (ViewGroup) getChildAt(curDragPosition);
            if (moveView == null) {
                return;
            }
            moveView.setVisibility(View.INVISIBLE);
            // One cell pitch as a multiple of the cell's own size, because the animation uses
            // RELATIVE_TO_SELF. For example, spacing 10 and width 100 give 1.1, so the cell moves
            // 110 px.
            float xValue = (float) spacingX / itemWidth + 1;
            float yValue = (float) spacingY / itemHeight + 1;
            Logger.debug("xValue", "xValue = " + xValue);
            for (int i = 0; i < range; i++) {
                ViewGroup nextView = null;
                float toXValue = 0;
                float toYValue = 0;
                // With 4 columns and a drag from 2 to 5, cells 3 and 5 slide left one pitch. Cell
                // 4 starts a row, so it moves right 3 pitches and up one row, to the end of the
                // previous row.
                if (n > 0) {
                    holdPosition = dragPosition + i + 1;
                    if (dragPosition / numColumns == holdPosition / numColumns ||
                            holdPosition % numColumns != 0) {
                        toXValue = -xValue;
                        toYValue = 0;
                    } else {
                        toXValue = (numColumns - 1) * xValue;
                        toYValue = -yValue;
                    }
                } else {
                    // With 4 columns and a drag from 5 to 2, cells 4 and 2 slide right. Cell 3
                    // ends a row, so it moves left 3 pitches and down one row, to the start of the
                    // next row.
                    holdPosition = dragPosition - i - 1;
                    if (dragPosition / numColumns == holdPosition / numColumns ||
                            (holdPosition + 1) % numColumns != 0) {
                        toXValue = xValue;
                        toYValue = 0;
                    } else {
                        toXValue = -(numColumns - 1) * xValue;
                        toYValue = yValue;
                    }
                }
                Logger.info(logTag, "holdPosition:" + holdPosition + "--firstPosition:" + getFirstVisiblePosition() + "--count:" + getChildCount());
                nextView = (ViewGroup) getChildAt(holdPosition - getFirstVisiblePosition());
                Animation animation = createShiftAnimation(toXValue,
                        toYValue, i * staggerDelay);
                // Only the animation of the target cell is tagged, so only its end commits the
                // move.
                if (holdPosition == currentPosition) {
                    lastAnimationTag = animation.toString();
                }
                hasPendingSwap = true;
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                        hasPendingSwap = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Commits the reorder in the adapter and rebases both start and drag
                        // positions on the new slot, so the next shift measures from there.
                        if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
                            if (sortAdapter == null)
                                sortAdapter = (TimelineAdapter) getAdapter();
                            if (startPosition > -1 && currentPosition > -1) {
                                sortAdapter.moveItem(startPosition, currentPosition);
                            }
                            startPosition = currentPosition;
                            dragPosition = currentPosition;
                            isAnimating = false;
                            hasPendingSwap = false;
                        }
                    }

                });
                nextView.startAnimation(animation);
            }
        }
    }

    /**
     * A drawing exception is caught, and the adapter is told its data changed so the grid rebuilds
     * its children on the next pass.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            if (sortAdapter == null)
                sortAdapter = (TimelineAdapter) getAdapter();
            sortAdapter.notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the floating window so it does not outlive this view.
        removeDragView();
        super.onDetachedFromWindow();
    }

    /**
     * On each down event, records the grid-local touch point. A down on the drag handle of item 0
     * selects that item and installs no long-press drag. Any other down refreshes the scroll
     * thresholds and installs a long-press listener bound to this event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) event.getX();
            touchDownY = (int) event.getY();
            if (sortAdapter == null)
                sortAdapter = (TimelineAdapter) getAdapter();
            int position = pointToPosition(touchDownX, touchDownY);
            if (position == 0) {
                ViewGroup view = null;
                try {
                    view = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (view != null) {
                    View childView = view.findViewById(IdRes.dragHandle);
                    if (childView != null && touchDownX >= childView.getLeft() && touchDownX <= childView.getRight()
                            && touchDownY >= childView.getTop() && touchDownY <= childView.getBottom()) {
                        sortAdapter.selectAt(position);
                        return super.onInterceptTouchEvent(event);
                    }
                }
            }
            getSpacing();
            setOnItemClickListener(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drag handling runs only while a floating copy exists. The event is still passed to
        // GridView afterwards, so scrolling and clicks keep their default handling.
        if (dragView != null && dragPosition != -1) {
            // We're in dragging mode
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (moveEnabled) {
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        updateDragPosition(x, y, rawX, rawY);
                        // New slides start only after the previous batch has committed, so
                        // positions are not shifted twice.
                        if (!isAnimating) {
                            animateItemShift(x, y);
                        }
                        pointToPosition(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    removeDragView();
                    handleDrop(x, y);
                    // Lets parents intercept touches again, undoing the block set when the drag
                    // began.
                    requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setIsMove(boolean move) {
        moveEnabled = move;
    }

    /**
     * Despite the name, this installs a long-press listener that starts a drag. Items whose
     * addMadiaClip is 1 consume the press without lifting. Otherwise the cell is captured through
     * its drawing cache, the device vibrates for 50 ms, the floating copy opens at the raw touch
     * point and the cell is hidden. Parent interception is blocked until the finger lifts.
     */
    public void setOnItemClickListener(final MotionEvent event) {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                MediaClip mediaClip = (MediaClip) sortAdapter.getItem(position);
                if (mediaClip.addMadiaClip == 1) {
                    return true;
                }
                int x = (int) event.getX();
                int y = (int) event.getY();
                startPosition = position;
                dragPosition = position;
                if (startPosition > -1) {
                    final int curPosition = dragPosition - getFirstVisiblePosition();
                    Logger.info(logTag, "curPosition:" + curPosition + "--" + dragPosition + "--" + getFirstVisiblePosition());
                    ViewGroup dragger = (ViewGroup) getChildAt(curPosition);
                    itemHeight = dragger.getHeight();
                    itemWidth = dragger.getWidth();
                    if (dragPosition != INVALID_POSITION) {
                        dragOffsetX = touchDownX - dragger.getLeft();
                        dragOffsetY = touchDownY - dragger.getTop();
                        dragRawOffsetX = (int) (event.getRawX() - x);
                        dragRawOffsetY = (int) (event.getRawY() - y);
                        // Clearing the cache first makes the snapshot reflect the cell's current
                        // look and not an earlier cached frame.
                        dragger.destroyDrawingCache();
                        dragger.setDrawingCacheEnabled(true);
                        Bitmap bm = Bitmap.createBitmap(dragger.getDrawingCache());
                        vibrator.vibrate(50);
                        startDragView(bm, (int) event.getRawX(), (int) event.getRawY());
                        setAdapterDragMode();
                        dragger.setVisibility(View.INVISIBLE);
                        isAnimating = false;
                        requestDisallowInterceptTouchEvent(true);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Removes the clip at position after sliding every later visible cell back one slot. Position
     * 0 and the last visible position are removed at once. So is a cell that has no child view; in
     * these cases endListener.onAnimationEnd receives null. Start and repeat callbacks are
     * forwarded once per slid cell. The end callback runs only once, after removeAt, when the last
     * slide finishes.
     */
    public void removeItemWithAnimation(int position, final Animation.AnimationListener endListener) {
        if (sortAdapter == null)
            sortAdapter = (TimelineAdapter) getAdapter();
        int lastVisiblePosition = getLastVisiblePosition();
        int n = lastVisiblePosition - position;
        if (position == 0 || n == 0) {
            sortAdapter.removeAt(position);
            if (endListener != null) {
                endListener.onAnimationEnd(null);
            }
            return;
        }
        final int curPosition = position;
        ViewGroup curView = (ViewGroup) getChildAt(curPosition - getFirstVisiblePosition());
        if (curView == null) {
            sortAdapter.removeAt(position);
            if (endListener != null) {
                endListener.onAnimationEnd(null);
            }
            return;
        }
        curView.setVisibility(View.INVISIBLE);
        itemWidth = curView.getWidth();
        itemHeight = curView.getHeight();
        float xValue = (float) spacingX / itemWidth + 1;
        float yValue = (float) spacingY / itemHeight + 1;
        Logger.debug("xValue", "xValue = " + xValue);

        for (int i = 0; i < n; i++) {
            ViewGroup nextView = null;
            float toXValue = 0;
            float toYValue = 0;

            holdPosition = curPosition + i + 1;
            // A cell at the start of a row moves to the end of the previous row; any other cell
            // moves left one pitch.
            if (holdPosition % numColumns == 0) {
                toXValue = (numColumns - 1) * xValue;
                toYValue = -yValue;
            } else {
                toXValue = -xValue;
                toYValue = 0;
            }
            int iNextView = holdPosition - getFirstVisiblePosition();
            nextView = (ViewGroup) getChildAt(iNextView);
            // A missing child is built through the adapter's getView with the index relative to
            // the first visible position.
            if (nextView == null) {
                nextView = (ViewGroup) sortAdapter.getView(iNextView, null, SortClipGridView.this);
            }

            Animation animation = createShiftAnimation(toXValue, toYValue, i * staggerDelay);
            if (i == n - 1) {
                lastAnimationTag = animation.toString();
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                    if (endListener != null) {
                        endListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (endListener != null) {
                        endListener.onAnimationRepeat(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
                        if (sortAdapter == null)
                            sortAdapter = (TimelineAdapter) getAdapter();
                        sortAdapter.removeAt(position);
                        if (endListener != null) {
                            endListener.onAnimationEnd(animation);
                        }
                    }
                }
            });
            nextView.startAnimation(animation);
        }
    }

    /**
     * Scrolls by one tenth of the distance past a threshold; smoothScrollBy gets 0 as its
     * duration. With thresholds 300 and 600, y = 100 gives -20 and y = 800 gives 20. Any y in
     * between stops scrolling.
     */
    public void scrollNearEdge(int cur_y) {
        if (cur_y < upBounceY) {
            scrollStep = -(upBounceY + 1 - cur_y) / 10;
        } else if ((cur_y >= upBounceY) && (cur_y < downBounceY)) {
            scrollStep = 0;
        } else {
            scrollStep = (cur_y + 1 - downBounceY) / 10;
        }
        Logger.info(logTag, "y:" + cur_y + "--currentStep:" + scrollStep + "--upBounce:" + upBounceY + "--downBounce:" + downBounceY);
        smoothScrollBy(scrollStep, 0);
    }

    /**
     * Creates a slide measured in multiples of the view's own size that stays at its end point.
     * The extra delay lengthens the duration rather than the start: the third cell, with i = 2,
     * runs 340 ms, so later cells finish later.
     */
    public Animation createShiftAnimation(float toXValue, float toYValue, int delayExtra) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, toYValue);
        animation.setFillAfter(true);
        animation.setDuration(animationDuration + delayExtra);
        return animation;
    }

    public void initResources(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The spacing resource replaces the default of 10 px on both axes, because the slide pitch
        // depends on it.
        spacingX = getResources().getDimensionPixelSize(DimenResIds.itemSpacing);
        spacingY = getResources().getDimensionPixelSize(DimenResIds.itemSpacing);
    }
}
