/*
 * Lets touch paging be switched off with setCanScroll(false); while off, it neither intercepts nor
 * handles touches, so they go to child views. setScrollTo(false) makes scrollTo calls do nothing,
 * which freezes scroll position changes that go through it. Both start enabled.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    private boolean canScroll = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private boolean scrollToEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setCanScroll(boolean flag) {
        canScroll = flag;
    }

    public void setScrollTo(boolean flag) {
        scrollToEnabled = flag;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollToEnabled) {
            super.scrollTo(x, y);
        }
    }

}
