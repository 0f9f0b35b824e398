/*
 * Shows one rating star and swaps between a filled and a gray drawable. Each drawable is looked up
 * by resource name in the host app's package at runtime, not through a compiled R id.
 */
package com.bralavo.ad.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StarLevelView extends ImageView {

	Context context;


	public StarLevelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	
	public StarLevelView(Context context) {
		this(context, null);
		this.context = context;
	}

	public StarLevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setState(boolean state) {
		if (state) {
			// getIdentifier returns 0 when no drawable of that name exists in the package.
			this.setImageResource(context.getResources().getIdentifier("bralavo_appwall_star", "drawable", context.getPackageName()));
		} else {
			this.setImageResource(context.getResources().getIdentifier("bralavo_appwall_star_gray", "drawable", context.getPackageName()));
		}
	}
}
