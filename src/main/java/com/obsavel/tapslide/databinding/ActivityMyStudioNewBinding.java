/*
 * Binds a layout with a ConstraintLayout root that holds an image button, a relative container, a
 * tab strip, two text views and a custom view pager. inflate builds the view tree and passes it to
 * bind, which checks the six children in a fixed order and stops at the first one that is absent.
 * Each field is final and set once in the private constructor. Code holding a binding can
 * therefore read every view without null checks.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.obsavel.videoeditor.view.CustomViewPager;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import app.resid.IdRes;
import app.resid.LayoutIds;

public final class ActivityMyStudioNewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageButton imageButton;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final RobotoRegularTextView firstTextView;

    @NonNull
    public final RobotoRegularTextView secondTextView;

    @NonNull
    public final CustomViewPager viewPager;

    private ActivityMyStudioNewBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageButton imageButton, @NonNull RelativeLayout relativeLayout,
            @NonNull TabLayout tabLayout, @NonNull RobotoRegularTextView firstTextView,
            @NonNull RobotoRegularTextView secondTextView, @NonNull CustomViewPager viewPager) {
        this.rootView = rootView;
        this.imageButton = imageButton;
        this.relativeLayout = relativeLayout;
        this.tabLayout = tabLayout;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMyStudioNewBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to a null parent and false: the root is returned unattached and without
        // layout params from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMyStudioNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets it supply layout params while attachment waits for the addView
        // below. A true flag with a null parent fails there.
        View root = inflater.inflate(LayoutIds.activity_my_studio_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMyStudioNewBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // Lookups follow constructor-argument order, and id is overwritten before each one so
            // that a break leaves the failing id behind. If the tab layout is missing, the first
            // two checks pass, id holds the tab layout id, and the last three views are never
            // searched.
            id = IdRes.my_studio_image_button;
            AppCompatImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = IdRes.my_studio_relative_layout;
            RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = IdRes.my_studio_tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = IdRes.my_studio_first_text;
            RobotoRegularTextView firstTextView = ViewBindings.findChildViewById(rootView, id);
            if (firstTextView == null) {
                break missingId;
            }

            id = IdRes.my_studio_second_text;
            RobotoRegularTextView secondTextView = ViewBindings.findChildViewById(rootView, id);
            if (secondTextView == null) {
                break missingId;
            }

            id = IdRes.my_studio_view_pager;
            // findChildViewById is generic, so its result is cast by this assignment. A view with
            // this id but of another class raises ClassCastException rather than yielding null.
            CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, because a root of any other type fails this
            // cast even when all six children were found.
            return new ActivityMyStudioNewBinding((ConstraintLayout) rootView, imageButton,
                    relativeLayout, tabLayout, firstTextView, secondTextView, viewPager);
        }
        // getResourceName returns the full package:type/entry form, so the message identifies the
        // exact id the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
