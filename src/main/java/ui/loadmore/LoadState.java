/*
 * The four states passed to LoadMoreView.convert to choose the footer layout.
 */
package ui.loadmore;

public enum LoadState {
    Complete,
    Loading,
    Fail,
    End
}
