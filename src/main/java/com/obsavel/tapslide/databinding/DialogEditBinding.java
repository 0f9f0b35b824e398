/*
 * Binds a layout whose ConstraintLayout root holds a text field, a title and two further text
 * views. Only bind is provided, so the caller inflates the layout and hands over its root. bind
 * finds the four children by id in a fixed order and builds the binding only when all are present.
 * Otherwise it throws with the resource name of the first absent one.
 */
package com.obsavel.tapslide.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.videoeditor.view.RobotoBoldTextView;

import app.resid.IdRes;

public final class DialogEditBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText editText;

    @NonNull
    public final TextView firstTextView;

    /**
     * Typed as the custom bold text view, so a plain TextView under this id fails the assignment
     * cast in bind instead of binding.
     */
    @NonNull
    public final RobotoBoldTextView titleTextView;

    @NonNull
    public final TextView secondTextView;

    private DialogEditBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editText,
                              @NonNull TextView firstTextView, @NonNull RobotoBoldTextView titleTextView,
                              @NonNull TextView secondTextView) {
        this.rootView = rootView;
        this.editText = editText;
        this.firstTextView = firstTextView;
        this.titleTextView = titleTextView;
        this.secondTextView = secondTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogEditBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // id is overwritten before each search so that a break leaves the failing id in place.
            // For example, if only the title is missing, the edit text and first text checks pass
            // and the message names the title id.
            id = IdRes.edit_edit_text;
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = IdRes.edit_first_text;
            TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
            if (firstTextView == null) {
                break missingId;
            }

            id = IdRes.edit_title_text;
            RobotoBoldTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = IdRes.edit_second_text;
            TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
            if (secondTextView == null) {
                break missingId;
            }

            // firstTextView and secondTextView share a type, so their argument positions alone
            // decide which view each field holds. The root must be a ConstraintLayout for the
            // cast.
            return new DialogEditBinding((ConstraintLayout) rootView, editText, firstTextView,
                    titleTextView, secondTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
