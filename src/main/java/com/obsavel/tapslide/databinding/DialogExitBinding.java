/*
 * Binds a layout whose LinearLayout root contains a relative container and a button. There is no
 * inflate method, so callers supply the inflated root to bind. bind finds both children by id and
 * either builds the binding or throws naming the missing one.
 */
package com.obsavel.tapslide.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.IdRes;

public final class DialogExitBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final Button button;

    private DialogExitBinding(@NonNull LinearLayout rootView,
            @NonNull RelativeLayout relativeLayout, @NonNull Button button) {
        this.rootView = rootView;
        this.relativeLayout = relativeLayout;
        this.button = button;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogExitBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // id tracks the view being searched. If the container is found and the button is not,
            // the break leaves the button id for the message.
            id = IdRes.exit_relative_layout;
            RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = IdRes.exit_button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            // The root must be a LinearLayout, and a different root type fails this cast after
            // both children were found.
            return new DialogExitBinding((LinearLayout) rootView, relativeLayout, button);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
