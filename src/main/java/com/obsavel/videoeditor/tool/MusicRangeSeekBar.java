/*
 * Draws a two-thumb range selector over a horizontal track, plus a playback progress marker inside
 * the selected span. The selection is kept as normalizedMin and normalizedMax in 0..1, with min
 * never above max. Setters and touch moves clamp into that range and convert to and from absolute
 * values using the bounds read at construction, which are XML attributes or 0..100 by default.
 * Pixel x maps linearly onto 0..1 across the width minus padding at both ends. Touch down picks a
 * thumb and moves drag it. Every down and up/cancel is reported to the listener, and so is every
 * move while a thumb is held.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obsavel.tapslide.R;

import java.math.BigDecimal;

public class MusicRangeSeekBar<T extends Number> extends ImageView {

    private Paint paint = new Paint();
    /**
     * Both thumb bitmaps decode the same drawable, so the pressed state draws the same image.
     */
    private Bitmap thumbImage = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_mulitermusic_chooseright);
    private Bitmap thumbPressedImage = BitmapFactory.decodeResource(
            getResources(), R.drawable.ic_mulitermusic_chooseright);
    private Bitmap trackImage = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_conf_music_axis);
    /**
     * These initializers run in declaration order and depend on thumbImage already being decoded.
     * For example, a 40px-wide thumb gives thumbHalfWidth 18 and padding 23.
     */
    private float thumbWidth = thumbImage.getWidth();
    /**
     * thumbHalfWidth serves both as the horizontal offset when drawing a thumb and as the touch
     * hit radius in isWithinThumb.
     */
    private float thumbHalfWidth = 0.45f * thumbWidth;
    private float thumbHalfHeight = 0.45f * thumbImage.getHeight();
    private float trackHalfHeight = 0.35f * thumbHalfHeight;
    /**
     * Positions 0 and 1 sit padding pixels in from each edge, so a thumb centred on an end still
     * fits inside the view.
     */
    private float padding = thumbHalfWidth + 5;
    /**
     * Invariant kept by the setters: 0 <= normalizedMin <= normalizedMax <= 1.
     */
    private double normalizedMin = 0;
    private double normalizedMax = 1d;
    private Thumb pressedThumb = null;
    //显示进度条
    private float progress = 0;
    private RectF progressRect = new RectF();
    /**
     * Marker width in dp; onDraw multiplies it by density to get pixels.
     */
    private float progressWidth = 3;
    /**
     * viewWidth stays 0 until the first onDraw. Until then normalizedToX has no real width to work
     * with, and xToNormalized returns 0.
     */
    private int viewWidth;
    private int viewHeight;
    private float minX = 0;
    private float maxX = 0;
    private RectF bgRect = new RectF();
    private float density = 1;
    /**
     * -1 means no thumb, 0 the min thumb and 1 the max thumb. It is set on touch down and passed
     * to the listener.
     */
    private int activeThumbIndex = -1;
    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    private final NumberType numberType;
    /**
     * Double copies of the absolute bounds, used by every conversion so they are not recomputed.
     */
    private final double absoluteMinDouble;
    private final double absoluteMaxDouble;
    private OnRangeSeekBarChangeListener<T> rangeListener;

    /**
     * Every value is created as a Float whatever T is, so numberType is always FLOAT and the
     * getters return Float objects. The min selection is set before the max: normalizedMax starts
     * at 1, so the min clamp does not cut it short.
     */
    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes the range is 0..100 with the whole range selected.
        if (attrs == null) {
            absoluteMinValue = (T) new Float(0);
            absoluteMaxValue = (T) new Float(100);
            this.absoluteMinDouble = absoluteMinValue.doubleValue();
            this.absoluteMaxDouble = absoluteMaxValue.doubleValue();
            this.numberType = NumberType.fromNumber(absoluteMinValue);
            setSelectedMinValue((T) new Float(0));
            setSelectedMaxValue((T) new Float(100));
        } else {
            // The typed array is recycled once all attributes are read.
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.seekbar_attr_g, 0, 0);
            // get the abolute min value for the seek bar
            float absoluteMinValuePrim = a.getFloat(
                    R.styleable.seekbar_attr_g_absolutemin, 0f);
            this.absoluteMinValue = (T) new Float(
                    absoluteMinValuePrim);
            // get the abolute max value for the seek bar
            float absoluteMaxValuePrim = a.getFloat(
                    R.styleable.seekbar_attr_g_absolutemax, 100f);
            this.absoluteMaxValue = (T) new Float(
                    absoluteMaxValuePrim);
            this.absoluteMinDouble = absoluteMinValue.doubleValue();
            this.absoluteMaxDouble = absoluteMaxValue.doubleValue();
            numberType = NumberType.fromNumber(absoluteMinValue);
            // Selected values must be set after the absolute bounds, since valueToNormalized
            // divides by their difference. For example, bounds 0..200 with selectedmin 50 give
            // normalizedMin 0.25.
            float selectedMinValuePrim = a.getFloat(
                    R.styleable.seekbar_attr_g_selectedmin, 0f);
            setSelectedMinValue((T) new Float(selectedMinValuePrim));
            float selectedMaxValuePrim = a.getFloat(
                    R.styleable.seekbar_attr_g_selectedmax, 100f);
            setSelectedMaxValue((T) new Float(selectedMaxValuePrim));
            a.recycle();
        }
        // Density is used only when drawing the progress marker.
        loadDensity(context);
    }

    /**
     * Draws a thumb of the seekbar, centered around leftX.
     *
     * @param leftX   左边距
     * @param pressed whether the pressed image is used
     * @param canvas
     */
    private void drawThumb(float leftX, boolean pressed, Canvas canvas) {
        // The bitmap is offset by thumbHalfWidth and thumbHalfHeight so that it centres on leftX
        // and on the view's vertical middle.
        canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, leftX
                - thumbHalfWidth, 0.5f * viewHeight - thumbHalfHeight, paint);
    }

    /**
     * Decides which thumb, if any, lies under the x-coordinate x.
     *
     * @param x
     * @return the thumb under x, or null if there is none
     */
    private Thumb thumbAt(float x) {
        // 当控件较小时在按下时会出现在middle位置时两thumb都能被选中的情况(虽然可以通过控制大小来预防这种事情的发生），
        // 暂且用以下方法解决.
        boolean minThumbPressed = isWithinThumb(x, normalizedMin);
        // With a narrow view or with thumbs close together, both tests can be true at once.
        boolean maxThumbPressed = isWithinThumb(x, normalizedMax);
        // 我们把seekBar在水平上分成两份, 左右, 当两按扭都被选中时, 根据按下的位置来判断应该去选中哪一个
        if (minThumbPressed && maxThumbPressed) {
            // A touch in the right half picks MIN, and one in the left half picks MAX. That way
            // the chosen thumb can still move away. For example, if both sit near 0.95, picking
            // MIN lets the drag go left, since MAX cannot pass 1.
            return (x / getWidth()) > 0.5f ? Thumb.MIN : Thumb.MAX;
        }
        if (minThumbPressed) {
            return Thumb.MIN;
        }
        if (maxThumbPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    // 获取当前的像素密度
    private void loadDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    /**
     * Tests if the x-coordinate x is within the thumb bounds centered around
     * normalizedCenter.
     *
     * @param x
     * @param normalizedCenter
     * @return true if thumb is within bounds around x
     */
    private boolean isWithinThumb(float x, double normalizedCenter) {
        // The hit zone is thumbHalfWidth pixels on each side of the thumb's centre x.
        return Math.abs(x - (normalizedToX(normalizedCenter))) <= thumbHalfWidth;
    }

    public float normalizedToX(double value) {
        // Example: viewWidth 400 and padding 23 map value 0.5 to 23 + 0.5 * 354 = 200.
        return (float) (padding + value * (viewWidth - 2 * padding));
    }

    public T normalizedToValue(double normalized) {
        // Linear interpolation between the absolute bounds. numberType then casts the result,
        // which truncates for integer types.
        return (T) numberType.toNumber(absoluteMinDouble + normalized
                * (absoluteMaxDouble - absoluteMinDouble));
    }

    public double xToNormalized(float xPos) {
        // Returns 0 before layout, or when the view is no wider than both paddings, which avoids a
        // zero or negative divisor.
        if (viewWidth <= 2 * padding)
            return 0;
        // Clamped, so a drag past either end holds at 0 or 1.
        return Math.min(1d,
                Math.max(0d, (xPos - padding) / (viewWidth - 2 * padding)));
    }

    /**
     * Returns the absolute maximum value of the range that has been set at
     * construction time.
     *
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the absolute minimum value of the range that has been set at
     * construction time.
     *
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public float getProgress() {
        return progress;
    }

    // 获取当前被选择的最大值
    public T getSelectedMaxValue() {
        // 将百分比位置转换为绝对值并返回
        return normalizedToValue(normalizedMax);
    }

    // 获取当前被选择的最小值
    public T getSelectedMinValue() {
        // 将百分比位置转换为绝对值并返回
        return normalizedToValue(normalizedMin);
    }

    public double valueToNormalized(T value) {
        // A zero-width range would divide by zero, so it returns 0 instead.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            return 0d;
        }
        // Not clamped here: values outside the bounds give results outside 0..1, and the
        // normalized setters clamp them.
        return (value.doubleValue() - absoluteMinDouble)
                / (absoluteMaxDouble - absoluteMinDouble);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is captured only on the first draw, while viewWidth is still 0. Later draws reuse
        // those values.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            // 背灰色
            bgRect = new RectF(padding, (viewHeight - trackHalfHeight) * 0.6f,
                    viewWidth - padding, (viewHeight + trackHalfHeight) * 0.46f);
            progressRect = new RectF(padding, (viewHeight - trackHalfHeight)
                    * 0.6f, (0 - progressWidth * density) + progressWidth * density,
                    (viewHeight + trackHalfHeight) * 0.46f);
        }
        // 背景灰色
        bgRect.left = padding;
        // The grey full-length track is drawn first. The same rect is then narrowed to the
        // selected span and drawn over it in the progress colour.
        bgRect.right = viewWidth - padding;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.seekbar_noprogress_bg));
        canvas.drawRect(bgRect, paint);
        // 选中区间
        minX = normalizedToX(normalizedMin);
        maxX = normalizedToX(normalizedMax);
        bgRect.left = minX;
        bgRect.right = maxX;
        paint.setColor(getResources().getColor(R.color.seekbar_progress_bg));
        canvas.drawRect(bgRect, paint);
        // 画进度条
        if (progress > 0) {
            // The marker's right edge sits at the progress point. For example, minX 100, maxX 300,
            // progress 0.5, width 3 and density 2 give left 194 and right 200.
            float curleftx = minX + progress * (maxX - minX) - progressWidth
                    * density;
            progressRect.left = curleftx;
            progressRect.right = curleftx + progressWidth * density;
            canvas.drawBitmap(trackImage, null, progressRect, null);
        }
        // equals returns false when pressedThumb is null, so neither thumb draws as pressed.
        drawThumb(minX, Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(maxX, Thumb.MAX.equals(pressedThumb), canvas);
    }

    // 計算控件的寬度, 寬度模式為UNSPECIFIED 時, 設為200
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the desired width
        int width = 200;
        // Width falls back to 200 only in UNSPECIFIED mode; in every other mode it takes the spec
        // size.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // the desired height
        int h = thumbImage.getHeight();
        // the height is capped by the given size unless it is unspecified
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Height is the thumb bitmap's height, shrunk to the spec size when that is smaller.
            h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
        }
        // finally set the required dimension
        setMeasuredDimension(width, h);
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on
     * certain events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view receives the whole gesture once a down lands on it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops an enclosing scroll container from taking over the drag while a thumb is
                // moved.
                getParent().requestDisallowInterceptTouchEvent(true);// 通知父控件不要拦截touch,
                // 这样在SCrollVeiw时,
                // 可以不让父控件进行拖动
                pressedThumb = thumbAt(event.getX());
                // Reset on every down, so a down that misses both thumbs reports index -1.
                activeThumbIndex = -1;
                if (pressedThumb != null) {
                    // 重置progress滚动
                    progress = 0;
                    if (Thumb.MIN.equals(pressedThumb)) {
                        activeThumbIndex = 0;
                    } else if (Thumb.MAX.equals(pressedThumb)) {
                        activeThumbIndex = 1;
                    }
                }
                // Called even when no thumb was hit, with index -1.
                if (rangeListener != null) {
                    rangeListener.onRangeSeekBarValuesChanged(this,
                            activeThumbIndex, getSelectedMinValue(),
                            getSelectedMaxValue(), event.getAction());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressedThumb = null;
                invalidate();
                if (rangeListener != null) {
                    rangeListener.onRangeSeekBarValuesChanged(this,
                            activeThumbIndex, getSelectedMinValue(),
                            getSelectedMaxValue(), event.getAction());
                }
                // Hands touch interception back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);// 通知父控件到交拦截Touch,
                // 父控件可以进行拖动
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    // Only the thumb chosen on down moves. The setters stop it from crossing the
                    // other thumb.
                    if (activeThumbIndex == 0) {
                        setNormalizedMinValue(xToNormalized(event.getX()));
                    } else if (activeThumbIndex == 1) {
                        setNormalizedMaxValue(xToNormalized(event.getX()));
                    }
                    if (rangeListener != null) {
                        rangeListener.onRangeSeekBarValuesChanged(this,
                                activeThumbIndex, getSelectedMinValue(),
                                getSelectedMaxValue(), event.getAction());
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // Assumes the parcel is the Bundle built by onSaveInstanceState.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        // Only the normalized selection is saved; progress is not.
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    public void setNormalizedMaxValue(double value) {
        // Example: with normalizedMin at 0.3, a value of 0.1 becomes 0.3, and a value of 1.4
        // becomes 1.
        normalizedMax = Math.max(0d,
                Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    public void setNormalizedMinValue(double value) {
        // Mirrors the max setter: value is capped at normalizedMax and then clamped to 0..1.
        normalizedMin = Math.max(0d,
                Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    public void setOnLeftRangeSeekBarChangeListener(
            OnLeftRangeSeekBarChangeListener<T> listener) {

    }

    /**
     * Registers given listener callback to notify about changed selected
     * values.
     *
     * @param listener The listener to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(
            OnRangeSeekBarChangeListener<T> listener) {
        this.rangeListener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {

    }


    // 播放进度
    public void setProgress(float progress) {
        // A fraction of the selected span. Values of 0 or below hide the marker.
        this.progress = progress;
        invalidate();
    }

    // 设置选中的最大值
    public void setSelectedMaxValue(T value) {
        // When the bounds are equal, the max selection is forced to 1, whatever the value.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    // 设置选中的最小值
    public void setSelectedMinValue(T value) {
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            // When the bounds are equal, the min selection is forced to 0, which together with the
            // max setter selects everything.
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    public void setTextTouch(boolean istouch) {

    }

    public interface OnLeftRangeSeekBarChangeListener<T extends Number> {

    }

    public interface OnRangeSeekBarChangeListener<T extends Number> {

        /**
         * Called on touch down, move and up with the current selection.
         *
         * @param bar
         * @param minThumbIndex   0 for the min thumb, 1 for the max thumb, -1 for none
         * @param leftThumbValue  The current selected minimum value
         * @param rightThumbValue The current selected maximum value
         * @param action          The action of the touch event
         */

        public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar,
                                                int minThumbIndex, T leftThumbValue, T rightThumbValue,
                                                int action);
    }

    private enum Thumb {
        MIN, MAX
    }

    /**
     * Records which Number subclass the bounds use, so that doubles computed from normalized
     * values can be turned back into that type.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType fromNumber(E value)
                throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            // Any Number subclass not listed above is rejected.
            throw new IllegalArgumentException("Number class '"
                    + value.getClass().getName() + "' is not supported");
        }

        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    // Integer conversions cast and truncate toward zero; for example, 99.9 becomes
                    // 99 for INTEGER.
                    return new Long((long) value);
                case DOUBLE:
                    return new Double(value);
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            throw new InstantiationError("can't convert " + this
                    + " to a Number object");
        }

    }

}
