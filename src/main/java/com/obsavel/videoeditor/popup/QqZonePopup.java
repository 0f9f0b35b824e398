/*
 * init must receive the inflated tip view, which has to contain the close button; the given
 * listener is attached to that button unchanged.
 */
package com.obsavel.videoeditor.popup;

import android.app.Activity;
import android.view.View;

import com.obsavel.tapslide.R;

/** The tip shown before a share to QZone: its close button runs the given listener. */
public class QqZonePopup {
    private final Activity activity;
    private final View.OnClickListener onClose;

    public QqZonePopup(Activity activity, View.OnClickListener onClose) {
        this.activity = activity;
        this.onClose = onClose;
    }

    public void init(View view) {
        view.findViewById(R.id.iv_qqzone_close).setOnClickListener(onClose);
    }
}
