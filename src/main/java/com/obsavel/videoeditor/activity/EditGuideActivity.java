/*
 * Edit guide screen: a ViewPager of guide pages, whose number EditGuidePages picks from the device
 * type, plus a CustomIndicator that follows the selected page. initViews reads the count once and
 * gives the same value to the indicator and to GuidePagerAdapter, so the two always agree. The
 * pager's page-selected callback moves the indicator.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.fragment.EditGuidePages;
import com.obsavel.videoeditor.view.CustomIndicator;

import app.common.DeviceUtil2;

public class EditGuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private CustomIndicator indicator;
    private ViewPager viewPager;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_guide);
        initViews();
    }

    private void initViews() {
        indicator = (CustomIndicator) findViewById(R.id.guide_indicator);

        // One count drives both the indicator and the adapter. For example, a count of 3 makes
        // pages 0 to 2 and an indicator of size 3.
        int count = EditGuidePages.getPageCount(DeviceUtil2.getDeviceType(this));
        indicator.setCount(count);

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new GuidePagerAdapter(this, getSupportFragmentManager(), count));
        viewPager.setOnPageChangeListener(this);

        // With zero or one page there is nothing to page through, so the indicator is hidden.
        if (count <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The selected page index goes straight to the indicator, so the indicator's positions
        // must match the adapter's page indices.
        indicator.setCurrentPosition(arg0);
    }

    class GuidePagerAdapter extends FragmentPagerAdapter {

        int pageCount;

        public GuidePagerAdapter(Context context, FragmentManager fm, int pageCount) {
            super(fm);

            this.pageCount = pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            // Each position gets a new EditGuidePages fragment; positions run from 0 to pageCount
            // - 1.
            return EditGuidePages.newInstance(position);
        }

    }
}
