/*
 * ListView variant of SuperListBase that can stop handling touches. Setup follows the plain list
 * version, but it defaults to the contest list layout and leaves the vertical scroll bar flag as
 * is. setCanScroll toggles a flag that both touch methods check.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import superlist.SuperListBase;

import app.resid.LayoutIds;
import resid.StyleableIds;

public class VSContestSuperListview extends SuperListBase {

	/**
	 * True by default, so touches behave normally until setCanScroll(false) is called.
	 */
	private boolean canScroll = true;

	public VSContestSuperListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	protected void initAbsListView(View view) {
		View mView = view.findViewById(android.R.id.list);
		if (!(mView instanceof ListView)) {
			throw new IllegalArgumentException(
					"SuperListView works with a List!");
		}
		listView = (ListView) mView;
		if (listView != null) {
			listView.setClipToPadding(clipToPadding);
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
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				StyleableIds.superListView);
		try {
			// Falls back to the contest list layout when XML gives none.
			layoutId = a.getResourceId(
					StyleableIds.superListViewMainLayout,
					LayoutIds.contestSuperListLayout);
		} finally {
			a.recycle();
		}
	}

	/**
	 * Set the adapter it will be used
	 * @param adapter
	 *            your adapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		getList().setAdapter(adapter);
		super.setAdapter(adapter);
	}

	@Override
	public ListView getList() {
		return (ListView) listView;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While scrolling is off this view never intercepts, so touches keep flowing to its
		// children.
		if (canScroll)
			return super.onInterceptTouchEvent(ev);
		else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While scrolling is off the event is not consumed, so it returns to the parent.
		if (canScroll)
			return super.onTouchEvent(event);
		else {
			return false;
		}
	}

}
