/*
 * Opens each guide activity through SettingPagesTest.openByName, which also checks that the
 * manifest resolves the class name, and then pages through its ViewPager. Every page change is
 * followed by idling the main looper, so work posted by the change has run before the checks.
 * Captions come from the guide's string array, so each page is matched against its resource text
 * by index.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.view.CustomIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guides, opened by class name as the push router opens them, paged through. */
@RunWith(RobolectricTestRunner.class)
public class GuidePagesTest {

    @Test
    public void theEditGuidePagesThroughWithItsIndicator() {
        EditGuideActivity guide = SettingPagesTest.openByName(EditGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        CustomIndicator indicator = guide.findViewById(R.id.guide_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        String[] captions = guide.getResources().getStringArray(R.array.edit_guide_pages);
        for (int page = 0; page < 3; page++) {
            // Passing false turns off smooth scrolling, so the page changes at once instead of
            // through an animation.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, indicator.getCurrentPosition());
            // The caption must sit on a TextView that is a direct child of the pager.
            assertTrue(shown(pager, captions[page]));
        }
    }

    @Test
    public void theFeatureGuidesNextLeavesTheFirstStep() {
        FuncGuideActivity guide = SettingPagesTest.openByName(FuncGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.func_guide_viewpager);
        View guideOne = guide.findViewById(R.id.rl_guide_one);
        assertEquals(View.VISIBLE, guideOne.getVisibility());
        // Next must both advance the pager to page 1 and hide the first step's overlay.
        guide.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, guideOne.getVisibility());
        assertTrue(shown(pager, guide.getResources().getStringArray(R.array.func_guide_pages)[1]));
    }

    /**
     * Looks only at the pager's direct children, the pages it has built. A caption nested deeper
     * inside a page's layout is not found.
     */
    private static boolean shown(ViewPager pager, String caption) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof TextView && caption.equals(((TextView) child).getText().toString())) return true;
        }
        return false;
    }
}
