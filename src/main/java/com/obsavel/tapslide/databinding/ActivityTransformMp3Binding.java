package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.videoeditor.view.RobotoRegularTextView;
import com.obsavel.videoeditor.view.TrimToolSeekBar;

import app.resid.IdRes;
import app.resid.LayoutIds;

/**
 * Binds a ConstraintLayout-rooted layout with fourteen required children: three relative
 * containers, an AppCompat image button, four plain image buttons, two image views, a trim seek
 * bar and three text views. inflate creates the tree and passes it to bind, which checks each
 * child by id in constructor-argument order. At the first absent child, bind throws with that
 * child's resource name. Otherwise it builds a binding whose final fields are all non-null. The
 * order of checks only affects which id is reported when several are missing.
 */
public final class ActivityTransformMp3Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final AppCompatImageButton imageButton;

    @NonNull
    public final ImageView imageView;

    /**
     * The four numbered buttons are plain ImageButton, unlike the AppCompatImageButton above. A
     * view with one of these ids must therefore be an ImageButton or a subclass of it.
     */
    @NonNull
    public final ImageButton imageButton1;

    @NonNull
    public final ImageButton imageButton2;

    @NonNull
    public final ImageButton imageButton3;

    @NonNull
    public final ImageButton imageButton4;

    @NonNull
    public final ImageView imageView1;

    @NonNull
    public final RelativeLayout relativeLayout1;

    @NonNull
    public final RelativeLayout relativeLayout2;

    /**
     * Typed as the custom trim seek bar, so a layout placing a different widget under this id
     * fails the assignment cast in bind.
     */
    @NonNull
    public final TrimToolSeekBar seekBar;

    @NonNull
    public final RobotoRegularTextView textView1;

    @NonNull
    public final RobotoRegularTextView textView2;

    @NonNull
    public final RobotoRegularTextView textView3;

    private ActivityTransformMp3Binding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout relativeLayout, @NonNull AppCompatImageButton imageButton,
            @NonNull ImageView imageView, @NonNull ImageButton imageButton1,
            @NonNull ImageButton imageButton2, @NonNull ImageButton imageButton3,
            @NonNull ImageButton imageButton4, @NonNull ImageView imageView1,
            @NonNull RelativeLayout relativeLayout1, @NonNull RelativeLayout relativeLayout2,
            @NonNull TrimToolSeekBar seekBar, @NonNull RobotoRegularTextView textView1,
            @NonNull RobotoRegularTextView textView2, @NonNull RobotoRegularTextView textView3) {
        this.rootView = rootView;
        this.relativeLayout = relativeLayout;
        this.imageButton = imageButton;
        this.imageView = imageView;
        this.imageButton1 = imageButton1;
        this.imageButton2 = imageButton2;
        this.imageButton3 = imageButton3;
        this.imageButton4 = imageButton4;
        this.imageView1 = imageView1;
        this.relativeLayout1 = relativeLayout1;
        this.relativeLayout2 = relativeLayout2;
        this.seekBar = seekBar;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTransformMp3Binding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a null parent and no attachment, which leaves the root without container
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTransformMp3Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only provides layout params during inflation, while the addView below does
        // the attaching. A true flag therefore needs a non-null parent.
        View root = inflater.inflate(LayoutIds.activity_transform_mp3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTransformMp3Binding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // Each step overwrites id before searching, so the value left after a break names the
            // failing view. For example, if the seek bar is absent, the ten earlier checks pass,
            // id holds the seek bar id, and the three text views are not looked up.
            id = IdRes.transform_mp3_relative_layout;
            RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_image_button;
            AppCompatImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_image_button1;
            ImageButton imageButton1 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton1 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_image_button2;
            ImageButton imageButton2 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton2 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_image_button3;
            ImageButton imageButton3 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton3 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_image_button4;
            ImageButton imageButton4 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton4 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_image_view1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_relative_layout1;
            RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout1 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_relative_layout2;
            RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout2 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_seek_bar;
            // findChildViewById returns a generic type, so this assignment casts to
            // TrimToolSeekBar and a mismatched widget raises ClassCastException here.
            TrimToolSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_text1;
            RobotoRegularTextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_text2;
            RobotoRegularTextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = IdRes.transform_mp3_text3;
            RobotoRegularTextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            // The arguments must follow the constructor's parameter order, and swapping two
            // same-typed views such as imageButton1 and imageButton2 would compile but wire the
            // wrong views. The root also has to be a ConstraintLayout for the cast to succeed.
            return new ActivityTransformMp3Binding((ConstraintLayout) rootView, relativeLayout,
                    imageButton, imageView, imageButton1, imageButton2, imageButton3, imageButton4,
                    imageView1, relativeLayout1, relativeLayout2, seekBar, textView1, textView2,
                    textView3);
        }
        // Reached only through a break. getResourceName turns the leftover id into its
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
