/*
 * Wraps the layout so callers reach its list through a field instead of a lookup of their own.
 * inflate creates the view tree and passes it to bind, which finds the single list by id and
 * throws if it is absent.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.IdRes;
import app.resid.LayoutIds;

/**
 * Binding for the promoted-apps screen: a LinearLayout root holding the app list.
 */
public final class ActivityMySelfAdBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView listView;

    private ActivityMySelfAdBinding(@NonNull LinearLayout rootView, @NonNull ListView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMySelfAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMySelfAdBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params, and attaching is done by the explicit addView,
        // so attachToParent true requires a non-null parent.
        View root = inflater.inflate(LayoutIds.activityMySelfAd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMySelfAdBinding bind(@NonNull View rootView) {
        ListView listView = ViewBindings.findChildViewById(rootView, IdRes.adAppList);
        // A null result means no descendant of the root carries this id. The resource name is
        // resolved only on this failing path, and it becomes part of the exception message.
        if (listView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(IdRes.adAppList)));
        }
        return new ActivityMySelfAdBinding((LinearLayout) rootView, listView);
    }
}
