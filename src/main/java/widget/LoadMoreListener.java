/*
 * Single callback carrying the list's item count and its visible window.
 */
package widget;

/**
 * Told when a list scrolls near its end.
 */
public interface LoadMoreListener {

    void onLoadMore(int totalItemCount, int firstVisibleItem, int visibleItemCount);
}
