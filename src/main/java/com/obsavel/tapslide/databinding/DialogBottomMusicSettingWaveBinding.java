/*
 * Implements ViewBinding for a RelativeLayout-rooted layout by returning its rootView field, and
 * declares no child views or inflate and bind methods.
 */
package com.obsavel.tapslide.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogBottomMusicSettingWaveBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
