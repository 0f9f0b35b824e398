/*
 * ListView variant of SuperListBase. initAttrs picks the main layout, defaulting to the plain list
 * layout. initAbsListView finds the inflated ListView and copies the base class clip, divider,
 * selector, padding and scroll bar settings onto it. setAdapter and getList both work on that
 * list.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import superlist.SuperListBase;

import app.resid.LayoutIds;
import resid.StyleableIds;

public class SuperListview extends SuperListBase {
    
    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAbsListView(View view) {
        View mView = view.findViewById(android.R.id.list);
        if (!(mView instanceof ListView)) {
            // The layout's android.R.id.list must be a ListView, or setup fails here.
            throw new IllegalArgumentException("SuperListView works with a List!");
        }
        listView = (ListView) mView;
        if (listView != null) {
            listView.setClipToPadding(clipToPadding);
            listView.setVerticalScrollBarEnabled(true);
            // Divider color and height come from the base class, and the height is truncated to
            // whole pixels, so 1.8 becomes 1.
            getList().setDivider(new ColorDrawable(dividerColor));
            getList().setDividerHeight((int) dividerHeight);
            listView.setOnScrollListener(this);
            if (this.selector != 0) {
                listView.setSelector(this.selector);
            }

            // A padding other than -1 applies to all four sides; -1 means the per-side values are
            // used.
            if (padding != -1){
                listView.setPadding(padding, padding, padding, padding);
            }else{
                listView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            }

            // A style of -1 leaves the list's own scroll bar style.
            if (scrollbarStyle != -1)
            	listView.setScrollBarStyle(scrollbarStyle);
        }
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.superListView);
        try {
            layoutId = a.getResourceId(StyleableIds.superListViewMainLayout, LayoutIds.superListLayout);
        } finally {
            a.recycle();
        }
    }

    /**
     * Set the adapter it will be used
     * 
     * @param adapter your adapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list receives the adapter before the base class does.
        getList().setAdapter(adapter);
        super.setAdapter(adapter);
    }
    

    @Override
    public ListView getList() {
        return (ListView) listView;
    }

}
