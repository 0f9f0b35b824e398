/*
 * Reuses EditGuidePages's layout and caption lookup and swaps only the caption array. Its static
 * getPageCount and newInstance hide the parent's rather than override them, so callers must name
 * this class to get two pages and an instance of this type.
 */
package com.obsavel.videoeditor.fragment;

import android.os.Bundle;

import com.obsavel.tapslide.R;

/**
 * A page of the feature guide (FuncGuideActivity): the caption of its position.
 */
public class FuncGuidePages extends EditGuidePages {

    /** Phones and tablets (DeviceUtil2.getDeviceType) get the same pages. */
    public static int getPageCount(int deviceType) {
        return 2;
    }

    public static FuncGuidePages newInstance(int position) {
        FuncGuidePages page = new FuncGuidePages();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    @Override
    protected int pages() {
        return R.array.func_guide_pages;
    }
}
