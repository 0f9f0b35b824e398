/*
 * Applies "sans-serif-medium" at normal weight after the AppCompat constructor reads the layout,
 * replacing any font set there.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button in Roboto medium (the platform's "sans-serif-medium" family).
 */
public class RobotoMediumButton extends AppCompatButton {

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
