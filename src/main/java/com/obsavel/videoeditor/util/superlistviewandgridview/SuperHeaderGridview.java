/*
 * Grid variant of SuperGridBase whose inner list is a HeaderGridView. initAttrs reads the main
 * layout id, column count and spacings from XML. initAbsListView finds the grid in the inflated
 * layout and applies those values together with the base class padding, selector, clip and scroll
 * settings. setAdapter and getList both work on that inner grid.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import superlist.SuperGridBase;

import app.resid.LayoutIds;
import resid.StyleableIds;

public class SuperHeaderGridview extends SuperGridBase {

    private int verticalSpacing;
    private int horizontalSpacing;
    private int numColumns;

    public SuperHeaderGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAbsListView(View view) {
        View mView = view.findViewById(android.R.id.list);
        if (!(mView instanceof HeaderGridView)) {
            // The layout's android.R.id.list must be a HeaderGridView; otherwise the exception
            // names the class that was found.
            throw new IllegalArgumentException(mView.getClass().getName());
        }
        listView = (HeaderGridView) mView;
        if (listView != null) {

            // Columns and spacings come from initAttrs and only take effect if it ran before this
            // method.
            getList().setNumColumns(numColumns);
            getList().setVerticalSpacing(verticalSpacing);
            getList().setHorizontalSpacing(horizontalSpacing);
            listView.setClipToPadding(clipToPadding);
            listView.setOnScrollListener(this);
            // A selector of 0 means none was given, so the grid keeps its default.
            if (this.selector != 0) {
                listView.setSelector(this.selector);
            }
            // A uniform padding other than -1 overrides the four per-side values.
            if (padding != -1){
                listView.setPadding(padding, padding, padding, padding);
            }else{
                listView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            }

            listView.setScrollBarStyle(scrollbarStyle);
        }
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.superListView);
        try {
            // A main layout can be set in XML; otherwise the header-grid layout is used.
            layoutId = a.getResourceId(StyleableIds.superListViewMainLayout, LayoutIds.superHeaderGridLayout);
        } finally {
            a.recycle();
        }
        TypedArray attr = getContext().obtainStyledAttributes(attrs, StyleableIds.superGridView);
        try {
            // Defaults are one column and 1 px spacing. getDimension returns pixels and the int
            // cast drops the fraction, so 7.5 becomes 7.
            numColumns = attr.getInt(StyleableIds.superGridViewNumColumns, 1);
            verticalSpacing =(int) attr.getDimension(StyleableIds.superGridViewVerticalSpacing,  1);
            horizontalSpacing =(int) attr.getDimension(StyleableIds.superGridViewHorizontalSpacing,  1);
        } finally {
            attr.recycle();
        }
    }

    /**
     * Set the adapter it will be used
     *
     * @param adapter your adapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The inner grid receives the adapter before the base class does.
        getList().setAdapter(adapter);
        super.setAdapter(adapter);
    }


    @Override
    public HeaderGridView getList() {
        return (HeaderGridView) listView;
    }

}
