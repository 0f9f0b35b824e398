/*
 * Deferred close of the rating dialog: when run, it dismisses the dialog and then passes the
 * tapped star view to one listener, the five-star listener when the view's id is the fifth star
 * and the other listener for any other star.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.resid.IdRes;

class DelayedDismissRunnable implements Runnable {
    final Context context;
    final AlertDialog dialog;
    final View clickedView;
    final View.OnClickListener lowRatingListener;
    final View.OnClickListener fiveStarListener;

    DelayedDismissRunnable(Context context, AlertDialog alertDialog, View view, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        this.context = context;
        this.dialog = alertDialog;
        this.clickedView = view;
        this.lowRatingListener = onClickListener;
        this.fiveStarListener = onClickListener2;
    }

    @Override
    public void run() {
        // context must be an Activity. A null context or a finishing activity skips both the
        // dismissal and the callbacks; a null listener is simply not called.
        if (this.context != null && !((Activity) this.context).isFinishing()) {
            this.dialog.dismiss();
            if (this.clickedView.getId() != IdRes.ratingStar5) {
                if (this.lowRatingListener != null) {
                    this.lowRatingListener.onClick(this.clickedView);
                }
            } else if (this.fiveStarListener != null) {
                this.fiveStarListener.onClick(this.clickedView);
            }
        }
    }
}
