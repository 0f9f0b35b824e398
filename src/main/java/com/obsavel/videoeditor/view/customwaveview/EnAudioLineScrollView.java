/*
 * Keeps one AudioLineView filling the frame and measures every time in ms: setWaveData sets the
 * duration from the sample count, and the outer setters write the inner view's fields directly
 * under clamps that keep 0 ≤ left ≤ right ≤ duration. The inner view maps time to x around its
 * center line through pxPerMs. A touch either drags a handle, scrolls the wave under the line, or
 * pinches to change pxPerMs, and each path reports to its own listener.
 */
package com.obsavel.videoeditor.view.customwaveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wave.AudioFrameMeta;
import wave.DisplayStyle;
import wave.DragSelection;
import wave.OnScrollTimeListener;
import wave.OnWaveScaleListener;
import wave.StyleGravity;

/**
 * The music trim waveform: the wave scrolls under a fixed play line in the middle, two handles
 * mark the trimmed part, dots mark the beats.
 */
public class EnAudioLineScrollView extends FrameLayout {
    // wave.OnDragListener is named in full: View.OnDragListener would hide it here.

    /** Each sample of setWaveData stands for this many ms. */
    private static final int SAMPLE_MS = 100;

    private final AudioLineView lineView;
    private wave.OnDragListener leftDragListener;
    private wave.OnDragListener rightDragListener;
    private OnWaveScaleListener scaleListener;
    private OnScrollTimeListener scrollTimeListener;

    public EnAudioLineScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineView = new AudioLineView(context);
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AudioLineView getAudioLineView() {
        return lineView;
    }

    /**
     * Puts the play time at 0 and the handles at the two ends, using the current duration, so call
     * it after setWaveData.
     */
    public void initLineView() {
        lineView.current = 0;
        lineView.left = 0;
        lineView.right = lineView.duration;
        lineView.invalidate();
    }

    public void setWaveData(List<AudioFrameMeta> data) {
        // The cast to long comes before the multiply; 250 samples give 25,000 ms.
        lineView.duration = (long) data.size() * SAMPLE_MS;
        lineView.right = lineView.duration;
        // The right handle moves to the new end; the left one is kept unless that would put it
        // past the right.
        lineView.left = Math.min(lineView.left, lineView.right);
        lineView.updateWaveData(data);
    }

    /**
     * Only the values of the SparseIntArray are used, as beat times in ms; its keys are ignored.
     * The list is sorted ascending.
     */
    public void setBeats(SparseIntArray beats) {
        lineView.beats.clear();
        for (int i = 0; i < beats.size(); i++) {
            lineView.beats.add(beats.valueAt(i));
        }
        Collections.sort(lineView.beats);
        lineView.invalidate();
    }

    /** The beat times (ms) the wave shows. */
    public List<Integer> getShowBeatsTime() {
        List<Integer> shown = new ArrayList<>();
        for (int beat : lineView.beats) {
            // Beats past the end are dropped and one exactly at the end is kept: with a duration
            // of 25,000, a beat at 25,000 stays and one at 25,100 goes.
            if (beat <= lineView.duration) shown.add(beat);
        }
        return shown;
    }

    public void scrollToTime(int time) {
        // The time is clamped to 0–duration; for a duration of 10,000, scrollToTime(12,000) lands
        // on 10,000.
        lineView.current = Math.max(0, Math.min(time, lineView.duration));
        lineView.invalidate();
        if (scrollTimeListener != null) {
            // The fourth argument is false here and true for finger scrolls, so a listener can
            // tell them apart.
            scrollTimeListener.onScroll(this, getId(), 0, false, lineView.current);
        }
    }

    public void updateStartTime(int time) {
        // The start can't pass the end handle: with right at 3000, updateStartTime(5000) sets
        // 3000.
        lineView.left = Math.max(0, Math.min(time, lineView.right));
        lineView.invalidate();
    }

    public void updateEndTime(int time) {
        // The end can't go before the start: with left at 2000, updateEndTime(1000) sets 2000.
        lineView.right = Math.max(lineView.left, Math.min(time, lineView.duration));
        lineView.invalidate();
    }

    public void setLineTopBottomShow(boolean show) {
        lineView.borders = show;
        lineView.invalidate();
    }

    /**
     * Empties the samples and beats and zeroes every time without invalidating, so the old drawing
     * stays until the next redraw.
     */
    public void release() {
        lineView.samples = Collections.emptyList();
        lineView.beats.clear();
        lineView.duration = lineView.left = lineView.right = lineView.current = 0;
    }

    public void setOnLeftDragListener(wave.OnDragListener listener) {
        leftDragListener = listener;
    }

    public void setOnRightDragListener(wave.OnDragListener listener) {
        rightDragListener = listener;
    }

    public void setOnScaleListener(OnWaveScaleListener listener) {
        scaleListener = listener;
    }

    public void setOnScrollTimeListener(OnScrollTimeListener listener) {
        scrollTimeListener = listener;
    }

    /** Draws the wave, the trim handles, the beats and the play line. */
    public class AudioLineView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        /**
         * A touch within this many pixels of a handle grabs it.
         */
        private final float handleSlop;
        private List<AudioFrameMeta> samples = Collections.emptyList();
        private final List<Integer> beats = new ArrayList<>();
        private DisplayStyle displayStyle = DisplayStyle.RECT;
        private StyleGravity styleGravity = StyleGravity.CENTER;
        private long duration;
        private long left;
        private long right;
        private long current;
        private boolean borders = true;
        /** Pixels a ms; a pinch changes it. */
        private float pxPerMs;
        private DragSelection dragging;
        private float lastX;

        AudioLineView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Starts at 3 dp per 100 ms sample: at density 2 that is 0.06 px a ms, samples 6 px
            // apart.
            pxPerMs = 3 * density / SAMPLE_MS;
            // 16 dp either side of a handle's x.
            handleSlop = 16 * density;
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    if (scaleListener != null) scaleListener.onScaleStart(EnAudioLineScrollView.this);
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Each pinch step multiplies the scale by the gesture's factor, with no
                    // bounds.
                    pxPerMs *= detector.getScaleFactor();
                    invalidate();
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // The samples to ask for: one a bar of 3 px across the whole wave.
                    int zoom = (int) Math.max(1, duration * pxPerMs / (3 * getResources().getDisplayMetrics().density));
                    if (scaleListener != null) {
                        // Passes the new scale, the current play time and the sample count to ask
                        // for.
                        scaleListener.onScaleEnd(EnAudioLineScrollView.this, pxPerMs, (int) current, zoom);
                    }
                }
            });
        }

        public void setDisplayStyle(DisplayStyle style) {
            displayStyle = style;
        }

        public void setStyleGravity(StyleGravity gravity) {
            styleGravity = gravity;
        }

        public long getLeftDragTime() {
            return left;
        }

        public long getRightDragTime() {
            return right;
        }

        /** New samples over the same duration (after a pinch). */
        public void updateWaveData(List<AudioFrameMeta> data) {
            // Copies the list, so later changes to the caller's list don't reach the drawing.
            samples = new ArrayList<>(data);
            invalidate();
        }

        private float xOf(long time) {
            // The current time sits on the center line: width 1000, current 5000 ms and 0.06 px a
            // ms put 6000 ms at x 560.
            return getWidth() / 2f + (time - current) * pxPerMs;
        }

        private long timeAt(float x) {
            // The inverse of xOf, truncated to whole ms and clamped to 0–duration.
            long time = current + (long) ((x - getWidth() / 2f) / pxPerMs);
            return Math.max(0, Math.min(time, duration));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = getHeight();
            paint.setColor(Color.argb(60, 255, 255, 255));
            // The translucent band between the handles is drawn first, so the bars and marks sit
            // on top of it.
            canvas.drawRect(xOf(left), 0, xOf(right), h, paint);
            paint.setColor(Color.WHITE);
            for (AudioFrameMeta sample : samples) {
                // An amplitude of 16,384 fills half the height; each bar is 2 px wide and centered
                // vertically.
                float bar = Math.abs(sample.amplitude) / 32768f * h;
                float x = xOf(sample.time);
                canvas.drawRect(x, (h - bar) / 2, x + 2, (h + bar) / 2, paint);
            }
            paint.setColor(Color.YELLOW);
            for (int beat : beats) {
                // Beat dots sit 4 px above the bottom, radius 3 px, unscaled by density.
                canvas.drawCircle(xOf(beat), h - 4, 3, paint);
            }
            if (borders) {
                // The border lines share the beats' yellow, since the paint color is not changed
                // before them.
                canvas.drawLine(0, 0, getWidth(), 0, paint);
                canvas.drawLine(0, h - 1, getWidth(), h - 1, paint);
            }
            paint.setColor(Color.RED);
            // Each handle is a 4 px red bar centered on its time; the play line stays at the
            // center of the view.
            canvas.drawRect(xOf(left) - 2, 0, xOf(left) + 2, h, paint);
            canvas.drawRect(xOf(right) - 2, 0, xOf(right) + 2, h, paint);
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first; while a pinch runs, any handle drag is
            // ended and no scroll happens.
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                endDrag();
                return true;
            }
            float x = event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    // The left handle is tested first, so when both handles lie within the slop,
                    // the left one is grabbed.
                    dragging = Math.abs(x - xOf(left)) < handleSlop ? DragSelection.LEFT
                            : Math.abs(x - xOf(right)) < handleSlop ? DragSelection.RIGHT : null;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragging == DragSelection.LEFT) {
                        // Each handle stops at the other: left never passes right, and right never
                        // goes below left.
                        left = Math.min(timeAt(x), right);
                        if (leftDragListener != null) leftDragListener.onDragging(this, dragging, 0, 0, left);
                    } else if (dragging == DragSelection.RIGHT) {
                        right = Math.max(timeAt(x), left);
                        if (rightDragListener != null) rightDragListener.onDragging(this, dragging, 0, 0, right);
                    } else {
                        // Scrolling moves time against the finger: a drag 60 px to the right at
                        // 0.06 px a ms moves current back 1000 ms, never below 0 or past the
                        // duration.
                        current = Math.max(0, Math.min(current - (long) ((x - lastX) / pxPerMs), duration));
                        if (scrollTimeListener != null) {
                            scrollTimeListener.onScroll(EnAudioLineScrollView.this, EnAudioLineScrollView.this.getId(), 0, true, current);
                        }
                    }
                    lastX = x;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    endDrag();
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a finger lifts, lastX moves to a finger still down, so the next move
                    // has no jump.
                    lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        // Reports the end of a handle drag once and leaves drag mode.
        private void endDrag() {
            // Reports only when a handle was being dragged; clearing dragging makes repeated
            // calls, such as one per pinch event, report once.
            if (dragging == DragSelection.LEFT && leftDragListener != null) {
                leftDragListener.onDragEnd(this, dragging, 0, left);
            } else if (dragging == DragSelection.RIGHT && rightDragListener != null) {
                rightDragListener.onDragEnd(this, dragging, 0, right);
            }
            dragging = null;
        }
    }
}
