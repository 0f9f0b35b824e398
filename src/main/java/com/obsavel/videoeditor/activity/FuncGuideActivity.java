/*
 * Function guide screen: a ViewPager of FuncGuidePages fragments, sized by a page count that
 * depends on the device type, with an overlay layout (guideOne) over it. The page-change listener
 * is an IndicatorPageListener that receives guideOne. Both the Next button and the back key move
 * the pager to page 1, and back only leaves the screen once guideOne is GONE. finish plays a pair
 * of zoom animations.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.fragment.FuncGuidePages;
import com.obsavel.videoeditor.listener.IndicatorPageListener;
import com.obsavel.videoeditor.view.CustomIndicator;

import app.common.DeviceUtil2;

/**
 * 功能向导界面
 */
public class FuncGuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private RelativeLayout guideOne;
    private Button nextButton;
    private CustomIndicator indicator;

    @Override
    public void finish() {
        super.finish();
        // Must come right after super.finish(), so the zoom animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
    }

    @Override
    public void onBackPressed() {
        // While guideOne is visible, back moves to page 1 instead of closing. The normal back
        // behaviour runs only after guideOne is GONE.
        if (guideOne.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_guide);
        initViews();
    }

    private void initViews() {
        guideOne = (RelativeLayout) findViewById(R.id.rl_guide_one);
        indicator = (CustomIndicator) findViewById(R.id.func_guide_indicator);
        viewPager = (ViewPager) findViewById(R.id.func_guide_viewpager);
        int count = FuncGuidePages.getPageCount(DeviceUtil2.getDeviceType(this));
        indicator.setCount(count);
        viewPager.setAdapter(new FuncGuidePagerAdapter(this, getSupportFragmentManager(), count));
        // guideOne is handed to the listener, and onBackPressed depends on guideOne's visibility.
        viewPager.setOnPageChangeListener(new IndicatorPageListener(this, guideOne));
        indicator.setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to page 1, the same move the back key makes while guideOne is visible.
                viewPager.setCurrentItem(1);
            }
        });
    }

    public class FuncGuidePagerAdapter extends FragmentPagerAdapter {
        int pageCount;

        public FuncGuidePagerAdapter(Context context, FragmentManager fm, int pageCount) {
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
            // Each position gets a new FuncGuidePages fragment, for positions 0 to pageCount - 1.
            return FuncGuidePages.newInstance(position);
        }
    }
}
