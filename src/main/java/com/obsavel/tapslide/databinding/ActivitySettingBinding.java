/*
 * Gives typed access to a layout whose LinearLayout root holds an image button and a content
 * container. inflate creates the tree and forwards it to bind, which looks up both children by id.
 * bind returns only when both children are present and otherwise throws with the missing id's
 * name.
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

public final class ActivitySettingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton imageButton;

    @NonNull
    public final LinearLayout contentLayout;

    private ActivitySettingBinding(@NonNull LinearLayout rootView,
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
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so the root comes back unattached and without
        // container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params, and attaching is done manually below, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(LayoutIds.activity_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // id always holds the id being searched. A break therefore reports exactly that view,
            // for example the content layout id when only the button was found.
            id = IdRes.setting_image_button;
            AppCompatImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = IdRes.setting_content_layout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The cast makes a LinearLayout root a precondition of bind, and other root types
            // throw ClassCastException.
            return new ActivitySettingBinding((LinearLayout) rootView, imageButton, contentLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
