package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.l;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.fragment.EditGuidePages;
import com.obsavel.videoeditor.util.DeviceInfo;
import com.obsavel.videoeditor.view.CustomIndicator;

public class EditGuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.j {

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

        int count = EditGuidePages.getPageCount(DeviceInfo.getDeviceType(this));
        indicator.setCount(count);

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new GuidePagerAdapter(this, getSupportFragmentManager(), count));
        viewPager.setOnPageChangeListener(this);

        if (count <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void a(int arg0) {
    }

    @Override
    public void a(int arg0, float arg1, int arg2) {
    }

    @Override
    public void b(int arg0) {
        indicator.setCurrentPosition(arg0);
    }

    class GuidePagerAdapter extends l {

        int pageCount;

        public GuidePagerAdapter(Context context, FragmentManager fm, int pageCount) {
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

            return EditGuidePages.newInstance(position);
        }

    }
}
