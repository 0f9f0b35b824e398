/*
 * Binds a layout whose CardView root holds two buttons and a text field. Only bind is offered, so
 * callers inflate the view themselves and pass its root in. bind resolves the three children in
 * order and either builds a binding whose fields are all set or throws naming the first id it
 * could not find.
 */
package com.obsavel.tapslide.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.videoeditor.view.RobotoMediumButton;

import app.resid.IdRes;

public final class DialogAddConfigTextBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final RobotoMediumButton button;

    @NonNull
    public final RobotoMediumButton button1;

    @NonNull
    public final EditText editText;

    private DialogAddConfigTextBinding(@NonNull CardView rootView, @NonNull RobotoMediumButton button, @NonNull RobotoMediumButton button1, @NonNull EditText editText) {
        this.rootView = rootView;
        this.button = button;
        this.button1 = button1;
        this.editText = editText;
    }

    /**
     * The root must already exist, because bind does no inflation. It must also be a CardView for
     * the cast below to succeed.
     */
    @NonNull
    public static DialogAddConfigTextBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // id is set before every lookup so that, after a break, it names the missing view. If
            // the edit text is absent while both buttons are found, the message names the edit
            // text id.
            id = IdRes.add_config_text_button;
            RobotoMediumButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = IdRes.add_config_text_button1;
            RobotoMediumButton button1 = ViewBindings.findChildViewById(rootView, id);
            if (button1 == null) {
                break missingId;
            }

            id = IdRes.add_config_text_edit_text;
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            // Both buttons share a type, so their constructor positions decide which view lands in
            // button and which in button1.
            return new DialogAddConfigTextBinding((CardView) rootView, button, button1, editText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the CardView root passed to bind, which is the view a caller would place in a
     * dialog.
     */
    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }
}
