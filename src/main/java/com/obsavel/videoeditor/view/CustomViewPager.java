/*
 * Adds no behavior to ViewPager; it only exposes the two usual constructors, so where a layout
 * names it, it acts as a plain ViewPager.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the tabbed screens (media select, music, studio).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
