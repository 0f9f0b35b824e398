/*
 * Hosts the clip storyboard: a title bar, an expand button, count and empty-state texts, and a
 * SortClipGridView backed by a TimelineAdapter it creates. The heightRate attribute sets the
 * collapsed height as a fraction of the screen height. Only the default rate of 4 shows the title,
 * count and empty state. The view registers as the adapter's item listener: moves go to
 * OnMoveListener, and clicks remove the clip with the grid's animation before OnDeleteClipListener
 * is told. Callers feed clips through updateData or setData. The expand button grows the view
 * upward by half the screen height and shrinks it back.
 */
package com.obsavel.videoeditor.view;

import app.adapter.TimelineAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import java.util.List;

import app.common.DeviceUtil2;
import app.resid.IdRes;
import app.resid.LayoutIds;
import resid.StyleableIds;

public class StoryBoardView extends RelativeLayout implements TimelineAdapter.ItemListener {

    /**
     * When true, or once the view is expanded, onMeasure uses the parent's height spec instead of
     * the fixed screen fraction.
     */
    private boolean allowLayout;

    private TextView tvTitle;

    private View viewTitle;

    private SortClipGridView gridView;

    private ImageView btnExpand;

    private RelativeLayout layoutContent;
    /**
     * view inflater
     */
    private LayoutInflater inflater;

    private boolean expanded = false;

    private DisplayMetrics displayMetrics;

    private int screenWidth;

    private int screenHeight;

    private int statusBarTop;

    /**
     * Divisor of the screen height for the collapsed height, read from the StoryBoard styleable
     * and 4 by default.
     */
    private float heightRate = 0;

    private TimelineAdapter sortClipAdapter;

    private View inflatedView;

    private OnSelectedUpdateListener selectedUpdateListener;

    private TextView tvEmpty;

    private TextView tvCountTips;

    /**
     * True when the last clip is the add placeholder, whose addMadiaClip is 1. The shown count
     * then excludes it.
     */
    private boolean hasExtraItem = false;

    private TextView tvTextBefore;

    private TextView tvDragTips;

    private OnMoveListener moveListener;

    private OnDeleteClipListener deleteClipListener;

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public interface OnMoveListener {
        void onMove(int fromPosition, int newPosition);
    }
    public interface OnDeleteClipListener {
       void onClipDeleted(MediaClip clip);
    }

    public void setMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }
    public void setOnDeleteClipListener(OnDeleteClipListener listener) {
        this.deleteClipListener = listener;
    }
    @Override
    public void onItemMoved(TimelineAdapter adapter, int fromPosition, int toPosition) {
        if(moveListener != null) {
            moveListener.onMove(fromPosition,toPosition);
        }
    }

    /**
     * An item click deletes the clip. The clip is fetched before removal, so the listener receives
     * it after the animation has removed it from the adapter.
     */
    @Override
    public void onItemClicked (int position) {
        final MediaClip clip = sortClipAdapter.getItem(position);
        gridView.removeItemWithAnimation(position, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateEmptyState();
                if(deleteClipListener != null)
                    deleteClipListener.onClipDeleted(clip);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public interface OnSelectedUpdateListener {
        void onSelectedUpdated(TextView countTipTextView);
    }

    /**
     * Updates the empty text, grid visibility, title selection and count, but only in the default
     * layout where heightRate is 4. Otherwise the empty text is just hidden. For example, 3 items
     * ending in the placeholder show a count of 2.
     */
    private void updateEmptyState() {
        if (heightRate == 4.0f) {
            if (sortClipAdapter.getCount() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                tvTitle.setSelected(false);
            } else {
                tvEmpty.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                tvTitle.setSelected(true);
            }
            if (hasExtraItem) {
                tvCountTips.setText(""+(sortClipAdapter.getCount() - 1));
            } else {
                tvCountTips.setText("" + sortClipAdapter.getCount());
            }
            if (selectedUpdateListener != null) {
                selectedUpdateListener.onSelectedUpdated(tvCountTips);
            }
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }
    private void initViews(Context context, AttributeSet attrs) {
        displayMetrics = getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        TypedArray ta = context.obtainStyledAttributes(attrs,
                StyleableIds.StoryBoard);

        heightRate = ta.getFloat(StyleableIds.StoryBoard_heightRate, 4f);
        ta.recycle();

        inflater = LayoutInflater.from(context);
        inflatedView = inflater.inflate(LayoutIds.storyBoard,
                this, true);
        tvTitle = (TextView) findViewById(IdRes.tvTitle);
        gridView = (SortClipGridView)findViewById(IdRes.gridView);
        btnExpand = (ImageView)findViewById(IdRes.btnExpand);
        viewTitle = (View)findViewById(IdRes.viewTitle);
        layoutContent = (RelativeLayout)findViewById(IdRes.layoutContent);
        tvEmpty = (TextView) findViewById(IdRes.tvEmpty);
        tvCountTips = (TextView)findViewById(IdRes.tvCountTips);
        tvTextBefore = (TextView)findViewById(IdRes.tvTextBefore);
        tvDragTips = (TextView)findViewById(IdRes.tvDragTips);

        // getTextSize is in pixels; dividing by density before setTextSize, which takes scaled
        // units, enlarges tablet text by about 20%.
        if (DeviceUtil2.isTablet(getContext())) {
            float dp = getResources().getDisplayMetrics().density;
            tvCountTips.setTextSize(tvCountTips.getTextSize() * 1.2f / dp);
            tvEmpty.setTextSize(tvEmpty.getTextSize() * 1.2f / dp);
        }
        if (heightRate != 4f) {
            tvCountTips.setVisibility(View.GONE);
            viewTitle.setVisibility(View.GONE);
        }

        sortClipAdapter = new TimelineAdapter(getContext());
        sortClipAdapter.setListener(this);


        gridView.setAdapter(sortClipAdapter);
        tvCountTips.setText(""+sortClipAdapter.getCount());

        btnExpand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks during a running expand or collapse animation are ignored. The button's
                // selected state records whether the view is expanded.
                int changeHeight =  screenHeight/2;

                Animation running = getAnimation();
                if (running != null && !running.hasEnded()) {
                    return;
                }

                if (btnExpand.isSelected()) {
                    animateExpand(changeHeight, false);
                } else {
                    animateExpand(changeHeight, true);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Collapsed and without allowLayout, the height is forced to screenHeight / heightRate; for
     * example, 1920 / 4 gives 480 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, expanded || allowLayout ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec((int)(screenHeight/heightRate), MeasureSpec.EXACTLY));
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        if (changed) {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            // Rect(l, t,r, b), t-statusBarHeight is the statusBarTop
            statusBarTop = frame.top;
            // density is truncated to an int before scaling, so density 2.75 gives a 100 px
            // margin. The touch delegate widens the expand button's hit area by that margin on
            // every side.
            int delta = (int) getResources().getDisplayMetrics().density * 50;

            View parent = (View) btnExpand.getParent();
            parent.setTouchDelegate( new TouchDelegate(
                    new Rect(btnExpand.getLeft() - delta,
                            btnExpand.getTop() - delta,
                            btnExpand.getRight() + delta,
                            btnExpand.getBottom() + delta),
                    btnExpand));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getHeightRate() {
        return heightRate;
    }

    public TimelineAdapter getSortClipAdapter() {
        return sortClipAdapter;
    }

    public SortClipGridView getSortClipGridView() {
        return gridView;
    }

    /**
     * @param list          all data
     * @param position      The position to animate for the story board
     */
    public void updateData(List list, int position) {
        sortClipAdapter.setItems(list);
        int visualPos = position >= list.size()
                            ? list.size() - 1 : position;
        gridView.smoothScrollToPosition(visualPos);
        if (list.size() > 0) {
            MediaClip mediaClip = (MediaClip) list.get(list.size() - 1);
            if (mediaClip.addMadiaClip == 1) {
                hasExtraItem = true;
            } else {
                hasExtraItem = false;
            }
        }
        updateEmptyState();
    }

    public void setData(List<MediaClip> allList) {
        updateData(allList, allList.size() - 1);
    }

    public void setData(int position) {
        gridView.smoothScrollToPosition(position);
    }

    /**
     * Grows or shrinks the inflated content by changeHeight. It re-lays this view with its top
     * moved by the same amount, so the view extends upward while its bottom edge stays put. The
     * expanded flag then switches onMeasure to the parent's height spec.
     */
    private void setExpandedHeight(boolean toExpand, int changeHeight) {
        if(!toExpand) changeHeight = -changeHeight;
        ViewGroup.LayoutParams lParams = inflatedView
                .getLayoutParams();
        lParams.width = screenWidth;
        lParams.height = inflatedView.getHeight()
                + changeHeight;

        inflatedView.setLayoutParams(lParams);

        int left = getLeft(), top = getTop();

        layout(left, top - changeHeight, left + getWidth(), top
                + getHeight());
        expanded = toExpand;
    }

    /**
     * @param height
     * <br>
     *            height change
     */
    private void animateExpand(int height, final boolean toExpand) {
        sortClipAdapter.notifyDataSetChanged();

        Animation expandAnim = null;
        if(!toExpand) expandAnim = new TranslateAnimation(0, 0, 0, height);
        else {
            setExpandedHeight(toExpand,height);
            expandAnim = new TranslateAnimation(0,0,height, 0);
        }

        expandAnim.setDuration(500);

        expandAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        expandAnim.setFillAfter(true);

        expandAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                clearAnimation();

                btnExpand.setSelected(toExpand);
                if(!toExpand) setExpandedHeight(toExpand,height);
            }

        });
        startAnimation(expandAnim);
    }

    public void setAllowLayout(boolean allowLayout) {
        this.allowLayout = allowLayout;
    }

    public void setTvDragTipsVisible(int value) {
        tvDragTips.setVisibility(value);
    }

    public void setTxtCountTipsVisible(int value) {
        tvCountTips.setVisibility(value);
    }

    public void setBtnExpandVisible(int value) {
        btnExpand.setVisibility(value);
    }

    public void setViewTitleVisible(int value) {
        viewTitle.setVisibility(value);
    }

    public void setTextBeforeVisible(int value) {
        tvTextBefore.setVisibility(value);
    }

    public void setOnSelectedUpdateListener (OnSelectedUpdateListener listener) {
        selectedUpdateListener = listener;
    }
}
