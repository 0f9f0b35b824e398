/*
 * Toggles one view by the selected page: position 0 shows it and any other position hides it.
 * onPageSelected does not fire for the page shown first, so whoever creates the view sets its
 * starting visibility.
 */
package com.obsavel.videoeditor.listener;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The feature guide's pages: its first step (guideOne, over the first page) shows only while the
 * first page is shown.
 */
public class IndicatorPageListener extends ViewPager.SimpleOnPageChangeListener {

    private final View guideOne;

    public IndicatorPageListener(Activity activity, View guideOne) {
        this.guideOne = guideOne;
    }

    @Override
    public void onPageSelected(int position) {
        guideOne.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }
}
