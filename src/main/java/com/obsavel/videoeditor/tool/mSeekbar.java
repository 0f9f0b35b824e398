/*
 * Draws a gray track, a white filled part up to progress/max, and a tick at each cumulative clip
 * end, all scaled to the view width. When touch is enabled, the finger's x maps to a value in
 * 0..max, which is stored and reported to the listener as start, change or finish according to the
 * event action. Callers set max before progress, since setProgress clamps to whatever max is
 * current.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's time bar: progress and max in seconds, a tick at each clip boundary of the project.
 */
public class mSeekbar extends View {

    public interface OnSeekListener {
        void onSeekStart(float value);

        void onSeekChanged(float value);

        void onSeekFinished(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> clipEnds = new ArrayList<>();
    /**
     * setMax replaces zero or negative values with 1, so max is never 0 and the divisions in
     * onDraw and onTouchEvent stay finite.
     */
    private float max = 1f;
    private float progress;
    private boolean touchable;
    private OnSeekListener listener;

    public mSeekbar(Context context) {
        this(context, null);
    }

    public mSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setmOnSeekBarChangeListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        this.max = max > 0 ? max : 1f;
        invalidate();
    }

    public void setProgress(float progress) {
        // The value is clamped to 0..max, so with max 30 a value of 42 becomes 30 and -3 becomes
        // 0.
        this.progress = Math.max(0f, Math.min(progress, max));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Takes the clip boundaries (seconds) of the project for the ticks. */
    public void setList(MediaDatabase mediaDatabase) {
        clipEnds.clear();
        if (mediaDatabase != null) {
            // Clip durations are summed and divided by 1000, so clips of 2500 and 4000 give ticks
            // at 2.5 and 6.5; a null project leaves no ticks.
            float end = 0f;
            for (MediaClip clip : mediaDatabase.getClipList()) {
                end += clip.duration / 1000f;
                clipEnds.add(end);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), cy = getHeight() / 2f;
        paint.setStrokeWidth(4f);
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, cy, w, cy, paint);
        paint.setColor(Color.WHITE);
        // The filled part ends at w*progress/max, so width 600, progress 10 and max 30 give 200.
        canvas.drawLine(0, cy, w * progress / max, cy, paint);
        for (float end : clipEnds) {
            // A tick beyond max lands past the view's width and does not show.
            float x = w * end / max;
            canvas.drawLine(x, cy - 8, x, cy + 8, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is off or the view isn't laid out, this returns false so the event goes to
        // other views; the width check also avoids dividing by zero.
        if (!touchable || getWidth() == 0) {
            return false;
        }
        // Every event, down included, moves progress to the finger, so x 150 on a 600-wide bar
        // with max 30 gives 7.5.
        setProgress(max * event.getX() / getWidth());
        if (listener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onSeekStart(progress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onSeekChanged(progress);
                    break;
                // Up and cancel both end a seek, so a start is always followed by a finish.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onSeekFinished(progress);
                    break;
            }
        }
        // Consuming the down event is what makes this view receive the move and up events that
        // follow.
        return true;
    }
}
