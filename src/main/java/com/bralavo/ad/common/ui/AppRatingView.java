/*
 * Builds a horizontal row of star images and fills a leading run of them to show a rating. Callers
 * first call one of the setStarNum overloads, which rebuilds both the child views and the
 * starViews list. They then call setRating, which walks that list and switches each star to its
 * filled or gray image.
 */
package com.bralavo.ad.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AppRatingView extends LinearLayout {

	private Context context;
	/**
	 * Holds the same StarLevelView instances, in the same order, as the children added to this
	 * layout, so setRating can use the index as the star position.
	 */
	private List<StarLevelView> starViews;
	
	public AppRatingView(Context context) {
		super(context);
		this.context = context;
	}

	public AppRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AppRatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setStarNum(int num) {
		if (starViews == null) {
			starViews = new ArrayList<StarLevelView>();
		}
		// Clearing both the list and the children first means a repeated call replaces the old row
		// instead of appending to it; a num of zero or less leaves the row empty.
		starViews.clear();
		this.removeAllViews();
		this.setOrientation(HORIZONTAL);
		int i = 0;
		while (i < num) {
			StarLevelView sv = new StarLevelView(this.getContext());
			// Each star is a 12dp square with a 2dp gap on its right, converted to pixels for the
			// screen density.
			LayoutParams llp = new LayoutParams(DensityUtil.dp2px(context,12), DensityUtil.dp2px(context,12));
			llp.setMargins(0, 0, DensityUtil.dp2px(this.getContext(), 2), 0);
			sv.setLayoutParams(llp);
			this.addView(sv);
			i++;
			starViews.add(sv);
		}
	}
	
	public void setStarNum(int num,int size) {
		if (starViews == null) {
			starViews = new ArrayList<StarLevelView>();
		}
		starViews.clear();
		this.removeAllViews();
		this.setOrientation(HORIZONTAL);
		int i = 0;
		while (i < num) {
			StarLevelView sv = new StarLevelView(this.getContext());
			// Same as the one-argument form, but the square side is the caller's size in dp and
			// the gap is 3dp; size 16 gives 16dp stars.
			LayoutParams llp = new LayoutParams(DensityUtil.dp2px(context,size), DensityUtil.dp2px(context,size));
			llp.setMargins(0, 0, DensityUtil.dp2px(this.getContext(), 3), 0);
			sv.setLayoutParams(llp);
			this.addView(sv);
			i++;
			starViews.add(sv);
		}
	}
			
	public void setRating(int rating) {
		int i = 0;
		while (i < starViews.size()) {
			StarLevelView sv = starViews.get(i);
			// Stars whose index is below rating are filled: rating 3 on a five-star row fills
			// indices 0 to 2 and grays 3 and 4, a rating above the count fills all, and zero or
			// less fills none.
			if (i < rating) {
				sv.setState(true);
			} else {
				sv.setState(false);
			}
			i++;
		}
	}
}
