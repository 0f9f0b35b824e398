package ui.loadmore;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Base for the footer view of a list: one view is created, then redrawn for each LoadState.
 */
public abstract class LoadMoreView {

    /**
     * To set the different layout according to the different status.
     */
    public abstract void convert(BaseViewHolder holder, int position, LoadState loadState);

    /**
     * Creates the load more view.
     *
     * @param parent The parent view group.
     */
    public abstract View createLoadView(ViewGroup parent);

}
