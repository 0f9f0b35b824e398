/*
 * Hands the GridView a HeaderAdapter wrapped around the caller's adapter whenever at least one
 * header exists, so every item position moves up by headers times columns; with no headers the
 * caller's adapter goes in unchanged. Each header row is a FrameLayout forced to the grid's inner
 * width, and the other cells of that row are invisible fillers that copy the row's height. The
 * wrapper reads the header list live, and it forwards the caller's change events to the grid.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items. Each header takes a whole row: its first cell holds
 * the header at the grid's full width and the other cells of the row stay empty, so item 0 is at
 * position headers * columns.
 */
public class HeaderGridView extends GridView {

    /**
     * One wrapper per header, in the order added; the index in this list is the header's row
     * number.
     */
    private final List<FrameLayout> headers = new ArrayList<>();
    /**
     * Kept so addHeaderView can wrap the same adapter again after a header is added.
     */
    private ListAdapter innerAdapter;
    /**
     * Mirrors the value passed to setNumColumns, floored at 1, so AUTO_FIT (-1) counts as one
     * column in the header arithmetic.
     */
    private int columns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        // The wrapper ignores the width of its own cell and takes the grid's width minus its side
        // padding, so a header sitting in the first cell spans every column.
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Uses the grid's size from its latest measure pass; a grid 1080 px wide with 16
                // px padding on each side gives an exact width of 1048 px.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view);
        headers.add(row);
        if (innerAdapter != null) {
            // Setting the adapter again turns a plain adapter into a HeaderAdapter on the first
            // header and makes the grid query its counts again.
            setAdapter(innerAdapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = Math.max(1, numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        // With no headers, or with a null adapter, the GridView receives exactly what the caller
        // passed.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    /**
     * Positions below headerCells() are header cells; every other position maps to inner at
     * position minus headerCells().
     */
    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter inner;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            // Without this forwarding the grid would not refresh when the caller's data changes,
            // since it observes only the wrapper.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Two headers in three columns give 6 header cells, so inner item 0 sits at position 6.
         */
        private int headerCells() {
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : inner.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells and fillers are disabled, so the grid must ask about each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && inner.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Types from inner.getViewTypeCount() upward are the wrapper's own; the filler cells
            // use the first of them.
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // With 3 columns, positions 0 and 3 are headers and get ITEM_VIEW_TYPE_IGNORE, so
                // the grid never recycles a header wrapper; positions 1, 2, 4 and 5 share the
                // filler type, so any convertView reaching a filler cell is itself a filler.
                return position % columns == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : inner.getViewTypeCount();
            }
            return inner.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return inner.getView(position - headerCells(), convertView, parent);
            }
            // Integer division picks the row: position 4 with 3 columns belongs to header 1.
            FrameLayout header = headers.get(position / columns);
            if (position % columns == 0) {
                return header;
            }
            // An empty cell as tall as its row's header.
            View filler = convertView != null ? convertView : new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    FrameLayout row = (FrameLayout) getTag();
                    super.onMeasure(widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec(row.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            };
            // The tag is set again on every bind, because a recycled filler may come from another
            // header's row.
            filler.setTag(header);
            // Invisible rather than gone, so the cell still keeps its place in the row.
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }
    }
}
