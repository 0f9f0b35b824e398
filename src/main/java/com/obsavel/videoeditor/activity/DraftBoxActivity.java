package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.l;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.fragment.DraftBoxFragment;
import com.obsavel.videoeditor.tool.PagerSlidingTabStrip;
import com.obsavel.videoeditor.transformer.PagerTransformer;

/**
 * 草稿箱界面
 */
public class DraftBoxActivity extends BaseActivity implements ViewPager.j {

    private ViewPager viewPager;
    private DraftBoxActivity.DraftBoxPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private Button backButton;

    private class DraftBoxPagerAdapter extends l {
        private String[] titles = getResources().getStringArray(R.array.draftbox_titles);

        public DraftBoxPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int a() {
            return titles.length;
        }

        @Override
        public Fragment c(int position) {
            return new DraftBoxFragment();
        }

        @Override
        public CharSequence a(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        viewPager.setOffscreenPageLimit(1);
        viewPager.a(true, new PagerTransformer());
        tabStrip.setViewPager(viewPager);
    }

    private void initData() {
    }

    @Override
    public void a(int position) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int position) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
