/*
 * Implements ViewBinding for a RelativeLayout-rooted layout by returning its rootView field, with
 * no child view fields or factory methods.
 */
package com.obsavel.tapslide.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AdapterMusicTagHeaderBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
