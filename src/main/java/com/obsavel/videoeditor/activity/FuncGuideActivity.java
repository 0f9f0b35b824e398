package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.l;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.fragment.FuncGuidePages;
import com.obsavel.videoeditor.listener.IndicatorPageListener;
import com.obsavel.videoeditor.util.DeviceInfo;
import com.obsavel.videoeditor.view.CustomIndicator;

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
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (guideOne.getVisibility() == View.GONE) {
            finish();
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
        int count = FuncGuidePages.getPageCount(DeviceInfo.getDeviceType(this));
        indicator.setCount(count);
        viewPager.setAdapter(new FuncGuidePagerAdapter(this, getSupportFragmentManager(), count));
        viewPager.setOnPageChangeListener(new IndicatorPageListener(this, guideOne));
        indicator.setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    public class FuncGuidePagerAdapter extends l {
        int pageCount;

        public FuncGuidePagerAdapter(Context context, FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            super.a(container, position, object);
        }

        @Override
        public Object a(ViewGroup container, int position) {
            return super.a(container, position);
        }

        @Override
        public int a() {
            return pageCount;
        }

        @Override
        public Fragment c(int position) {
            return FuncGuidePages.newInstance(position);
        }
    }
}
