/*
 * Gives typed access to a layout whose LinearLayout root holds an image button and a content
 * container. inflate builds the view tree and hands it to bind, and bind can also take a root that
 * already exists. bind either returns a binding with every field set or throws, so holders never
 * see a half-filled binding.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.IdRes;
import app.resid.LayoutIds;

public final class ActivityMediaSelectCategoryDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton imageButton;

    @NonNull
    public final LinearLayout contentLayout;

    private ActivityMediaSelectCategoryDetailBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageButton imageButton, @NonNull LinearLayout contentLayout) {
        this.rootView = rootView;
        this.imageButton = imageButton;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMediaSelectCategoryDetailBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Same as passing a null parent and false, so the root gets no layout params from a
        // container and stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMediaSelectCategoryDetailBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here, and attaching happens through the addView
        // below. That means attachToParent true needs a non-null parent.
        View root = inflater.inflate(LayoutIds.activity_media_select_category_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMediaSelectCategoryDetailBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // id is reassigned before each lookup, so after a break it still names the view that
            // was not found. For example, if the button is found but the content layout is not,
            // the message names the content layout id.
            id = IdRes.media_select_category_detail_image_button;
            AppCompatImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = IdRes.media_select_category_detail_content_layout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The cast requires the root passed to bind to be a LinearLayout, and any other root
            // type fails here with ClassCastException.
            return new ActivityMediaSelectCategoryDetailBinding((LinearLayout) rootView,
                    imageButton, contentLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
