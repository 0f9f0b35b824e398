/*
 * Alpha falls linearly with distance from center: position 0 is opaque, 0.5 is half transparent,
 * and 1 or beyond is clamped to fully transparent.
 */
package com.obsavel.videoeditor.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades a page as it slides out of view.
 */
public class PagerTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
