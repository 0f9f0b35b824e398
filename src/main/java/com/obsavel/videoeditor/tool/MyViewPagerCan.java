/*
 * Touch paging starts disabled and is turned on only by setCanScroll(true). While disabled, the
 * pager neither intercepts nor consumes touches, so they reach child views or the parent. scrollTo
 * simply delegates to ViewPager.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPagerCan extends ViewPager {

    private boolean canScroll = false;

    public MyViewPagerCan(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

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

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
