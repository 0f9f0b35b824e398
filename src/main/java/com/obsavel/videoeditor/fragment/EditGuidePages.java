/*
 * A guide page made of a single TextView, whose caption is chosen by the position stored in its
 * arguments. Build it through newInstance, because onCreateView reads that argument and fails
 * without it. Subclasses change only pages() to point at another caption array, and every position
 * used must lie within that array.
 */
package com.obsavel.videoeditor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsavel.tapslide.R;

/**
 * A page of the editing guide (EditGuideActivity): the caption of its position.
 */
public class EditGuidePages extends Fragment {

    /** Phones and tablets (DeviceUtil2.getDeviceType) get the same pages. */
    public static int getPageCount(int deviceType) {
        // deviceType is not read; the count is fixed.
        return 3;
    }

    public static EditGuidePages newInstance(int position) {
        EditGuidePages page = new EditGuidePages();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_guide_page, container, false);
        view.setText(getResources().getStringArray(pages())[getArguments().getInt("position")]);
        return view;
    }

    /** The guide's captions, one a page. */
    protected int pages() {
        return R.array.edit_guide_pages;
    }
}
