/*
 * Adapts a click into a call to DialogUtils.refreshRatingStars. The state it passes is captured at
 * construction: five ImageViews, a Handler, a Context, an AlertDialog and two further click
 * listeners.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

public final class ActionClickListener implements View.OnClickListener {

    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final ImageView iconFour;
    public final ImageView iconFive;
    public final Handler handler;
    public final Context context;
    public final AlertDialog dialog;

    public final View.OnClickListener firstClickListener;
    public final View.OnClickListener secondClickListener;


    /**
     * Arguments are stored in the order given, so imageView through imageView5 become iconOne
     * through iconFive; swapping them changes which icon the helper receives in each position.
     */
    public ActionClickListener(
            ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, Handler handler, Context context, AlertDialog alertDialog, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        this.iconOne = imageView;
        this.iconTwo = imageView2;
        this.iconThree = imageView3;
        this.iconFour = imageView4;
        this.iconFive = imageView5;
        this.handler = handler;
        this.context = context;
        this.dialog = alertDialog;
        this.firstClickListener = onClickListener;
        this.secondClickListener = onClickListener2;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last, after the captured state. Nothing changes between clicks, so
        // every call passes the same fields.
        DialogUtils.refreshRatingStars(iconOne, iconTwo, iconThree, iconFour, iconFive, handler, context, dialog, firstClickListener, secondClickListener, view);
    }
}
