/*
 * Builds its view in code as an empty RelativeLayout, which NativeAdsAddUtils fills with the
 * export's native ad. The fragment keeps no state of its own, so the ad is placed again every time
 * the view is recreated.
 */
package com.obsavel.videoeditor.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.obsavel.videoeditor.ads.utils.NativeAdsAddUtils;

/** The result page's ad: the native ad preloaded for the export, shown when one was filled. */
public class AdFragment extends Fragment {
    public static AdFragment newInstance() {
        return new AdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout adContainer = new RelativeLayout(inflater.getContext());
        NativeAdsAddUtils.INSTANCE.addAdmobFullScreenExportActivity(inflater.getContext(), adContainer);
        return adContainer;
    }
}
