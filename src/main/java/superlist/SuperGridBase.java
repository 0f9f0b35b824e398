/*
 * The constructor asks the subclass for its layout, inflates it into this frame, finds the refresh
 * layout and progress view by id, then lets the subclass set up its list. Scrolling fires
 * onLoadMore once per load: loadingMore blocks repeats until finishLoadMore, which also stops the
 * refresh spinner and hides the progress view.
 */
package superlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resid.IdRes;
import widget.LoadMoreListener;

/**
 * A list inside a pull-to-refresh layout that asks for more items when scrolled near its end.
 * Subclasses name the layout (initAttrs) and set up the list it holds (initAbsListView).
 */
public abstract class SuperGridBase extends FrameLayout implements AbsListView.OnScrollListener {

    protected AbsListView listView;
    protected int layoutId;
    protected boolean clipToPadding;
    protected int selector;
    protected int padding = -1;
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    protected int scrollbarStyle = View.SCROLLBARS_INSIDE_OVERLAY;
    private final SwipeRefreshLayout swipeToRefresh;
    private final View moreProgress;
    private LoadMoreListener loadMoreListener;
    private int itemLeftMoreToLoad;
    private boolean loadingMore;

    public SuperGridBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before subclass fields are initialized, so it must set layoutId here; values it
        // gives subclass fields that have initializers are overwritten afterwards.
        initAttrs(attrs);
        View view = LayoutInflater.from(context).inflate(layoutId, this);
        swipeToRefresh = view.findViewById(IdRes.swipeRefreshLayout);
        // Pull-to-refresh stays off until setRefreshListener is called.
        swipeToRefresh.setEnabled(false);
        moreProgress = view.findViewById(IdRes.progressWheel);
        // Must assign listView, which setOnItemClickListener uses, and register this as the list's
        // scroll listener, since onScroll is never called otherwise.
        initAbsListView(view);
    }

    protected abstract void initAbsListView(View view);

    protected void initAttrs(AttributeSet attrs) {
    }

    public abstract AbsListView getList();

    public void setAdapter(ListAdapter adapter) {
        swipeToRefresh.setRefreshing(false);
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setEnabled(true);
        swipeToRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshColors(int... colors) {
        swipeToRefresh.setColorSchemeColors(colors);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * The listener is called once the last visible item is within max items of the end.
     */
    public void setLoadMoreListener(LoadMoreListener listener, int max) {
        loadMoreListener = listener;
        itemLeftMoreToLoad = max;
    }

    public void startLoadMore() {
        // Shows the footer progress, which the trigger in onScroll does not do on its own.
        loadingMore = true;
        moreProgress.setVisibility(View.VISIBLE);
    }

    public void finishLoadMore() {
        loadingMore = false;
        swipeToRefresh.setRefreshing(false);
        moreProgress.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreListener != null && !loadingMore && visibleItemCount > 0
                && totalItemCount - (firstVisibleItem + visibleItemCount) <= itemLeftMoreToLoad) {
            // Set before the call so further scrolling cannot fire again until finishLoadMore.
            loadingMore = true;
            loadMoreListener.onLoadMore(totalItemCount, firstVisibleItem, visibleItemCount);
        }
    }
}
