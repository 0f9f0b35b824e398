/*
 * Draft box screen: a ViewPager with one tab per entry of the draftbox_titles string array and a
 * fresh DraftBoxFragment behind each tab, joined to a PagerSlidingTabStrip. onCreate finds the
 * pager and the strip, then initViewPager builds the adapter and links the strip to the pager. The
 * back button finishes the activity.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.fragment.DraftBoxFragment;
import com.obsavel.videoeditor.tool.PagerSlidingTabStrip;
import com.obsavel.videoeditor.transformer.PagerTransformer;

/**
 * 草稿箱界面
 */
public class DraftBoxActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private DraftBoxActivity.DraftBoxPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private Button backButton;

    private class DraftBoxPagerAdapter extends FragmentPagerAdapter {
        /**
         * Read once when the adapter is built. Its length sets the page count and its entries set
         * the tab titles, so an empty array gives a pager with no pages.
         */
        private String[] titles = getResources().getStringArray(R.array.draftbox_titles);

        public DraftBoxPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position is ignored: every page gets an identical new DraftBoxFragment.
            return new DraftBoxFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        viewPager = (ViewPager) findViewById(R.id.draftbox_viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.draftbox_tabs);
        // Must run after both views are found, because it sets the adapter on viewPager and hands
        // viewPager to tabStrip.
        initViewPager();
        initData();
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewPager() {
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new DraftBoxActivity.DraftBoxPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(true, new PagerTransformer());
        // Called last, after the adapter is set, so the strip is linked to a pager that already
        // has its pages and titles.
        tabStrip.setViewPager(viewPager);
    }

    private void initData() {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
