/*
 * Applies bold "sans-serif" after the AppCompat constructor reads the layout, so it replaces any
 * font set there.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button in Roboto bold (the platform's "sans-serif" family).
 */
public class RobotoBoldButton extends AppCompatButton {

    public RobotoBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }
}
