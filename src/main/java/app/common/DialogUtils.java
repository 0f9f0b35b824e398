/*
 * Builds the app's modal dialogs: message and confirm prompts, a radio choice list, a start/end
 * time-range editor, an exit notice, an animated star-rating prompt and a text notice. Each public
 * factory inflates a layout into a themed Dialog, wires its buttons to small private handlers that
 * dismiss it and pass the clicked View to the caller's listeners, and returns the dialog. Results
 * travel on that View: the choice dialog tags it with the checked radio button id, and the time
 * editor tags it with an int[] range. The rating dialog uses one Handler for both its
 * intro-animation timer and its delayed close, and clears it on dismiss. Contexts are cast to
 * Activity, so callers must pass one.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resid.DrawableRes;
import app.resid.IdRes;
import app.resid.LayoutIds;
import app.resid.ResourceIds;
import app.resid.StringResourceIds;

import com.dradelor.component.base.BaseActivity;
import com.obsavel.videoeditor.VideoEditorApplication;

import y2.FileNameUtils;

import com.obsavel.libenjoyvideoeditor.util.SystemUtility;

/**
 * Abstract with only static members, so it works as a namespace and cannot be instantiated
 * directly.
 */
public abstract class DialogUtils {

    /**
     * Single-line variant: the title is hidden. The negative button stays visible but only
     * dismisses, and the positive button dismisses after running onClickListener.
     */
    public static Dialog showMessageDialog(Context context, String mstrTitle, String mstrMsg, boolean isMulitLine, final View.OnClickListener onClickListener) {
        return showMessageDialogWithOptions(context, mstrTitle, mstrMsg, isMulitLine, false, onClickListener, null);
    }

    public static Dialog showMessageDialogWithOptions(Context context, String mstrTitle, String mstrMsg, boolean isMulitLine, boolean hideNegativeButton, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener) {
        return buildMessageDialog(context, mstrTitle, mstrMsg, isMulitLine, hideNegativeButton, positiveListener, negativeListener, null, true);
    }

    /**
     * Inflates the shared message layout. When dismissAfterPositive is false, the dialog stays
     * open after the positive listener runs, so the caller must dismiss it; the negative button
     * always closes it.
     */
    public static Dialog buildMessageDialog(Context context, String mstrTitle, String mstrMsg, boolean isMulitLine, boolean hideNegativeButton, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener, final DialogInterface.OnKeyListener keyListener, final boolean dismissAfterPositive) {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.messageDialogLayout, null);
        Dialog dialog = new Dialog(context, StringResourceIds.dialogTheme);
        dialog.setContentView(contentView);

        TextView titleView = (TextView) dialog.findViewById(IdRes.titleText);
        titleView.setText(mstrTitle);
        // The title row is visible only when isMulitLine is true; otherwise mstrTitle is set but
        // GONE, so only the message shows.
        if (isMulitLine) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView messageView = (TextView) dialog.findViewById(IdRes.messageText);
        messageView.setText(mstrMsg);

        Button positiveButton = (Button) dialog.findViewById(IdRes.positiveButton);
        // The listener runs before the optional dismiss, so it still sees the dialog showing.
        positiveButton.setOnClickListener(view -> notifyAndMaybeDismiss(positiveListener, dismissAfterPositive, dialog, view));

        Button negativeButton = (Button) dialog.findViewById(IdRes.negativeButton);
        // Hiding the button leaves its click handler wired; the button just cannot be tapped.
        if (hideNegativeButton) {
            negativeButton.setVisibility(View.GONE);
        }
        negativeButton.setOnClickListener(view -> notifyAndDismiss(negativeListener, dialog, view));

        // Consumes the back key so it never closes the dialog by itself; keyListener decides what
        // back does. Both the down event and the up event of one press have a repeat count of
        // zero, so keyListener is called for each.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> forwardMessageBackKey(keyListener, dialogInterface, keyCode, event));

        // Showing is skipped when the activity is finishing or marked invalid, so the returned
        // Dialog may not be showing. A non-null context must be an Activity, or the cast throws.
        if (context != null) {
            Activity baseActivity = (Activity) context;
            if (!baseActivity.isFinishing() && !VideoEditorApplication.isActivityInvalid(baseActivity)) {
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Passes an empty, hidden title and no negative listener. Only mstrMsg is shown, and the
     * negative button, if kept, just dismisses.
     */
    public static Dialog showTitledDialog(Context context, String mstrMsg, boolean hideNegativeButton, final View.OnClickListener positiveListener) {
        return showMessageDialogWithOptions(context, "", mstrMsg, false, hideNegativeButton, positiveListener, null);
    }

    /** Asks to go Pro for a Pro material; OK opens the purchase page. */
    public static Dialog createProDialog(Context context, String proEntry, int materialType) {
        return showMessageDialog(context, "", context.getString(com.obsavel.tapslide.R.string.material_pro_tip), false,
                v -> VideoEditorApplication.openPurchasePage(context, proEntry));
    }

    /** A material that needs a newer app: OK opens the app's store page. */
    public static Dialog showUpdateDialog(Context context) {
        return showMessageDialog(context, "", context.getString(com.obsavel.tapslide.R.string.material_update_tip), false,
                v -> app.keyboard.AppStoreLauncher.openAppStore(context, context.getPackageName()));
    }

    /**
     * Up to three choices, the checked one first; OK hands the clicked view to positiveListener with
     * the chosen radio button's id as its tag.
     */
    public static Dialog showChoiceDialog(Context context, String title, String message, String[] items, int checked,
            final View.OnClickListener negativeListener, final View.OnClickListener positiveListener) {
        Dialog dialog = new Dialog(context, StringResourceIds.dialogTheme);
        dialog.setContentView(com.obsavel.tapslide.R.layout.dialog_choice);
        ((TextView) dialog.findViewById(IdRes.titleText)).setText(title);
        android.widget.RadioGroup group = dialog.findViewById(com.obsavel.tapslide.R.id.rg_choice);
        // The RadioGroup's own children set the maximum number of choices. Items beyond that count
        // are ignored, and buttons beyond items.length are hidden.
        for (int i = 0; i < group.getChildCount(); i++) {
            android.widget.RadioButton button = (android.widget.RadioButton) group.getChildAt(i);
            button.setVisibility(i < items.length ? View.VISIBLE : View.GONE);
            if (i < items.length) button.setText(items[i]);
        }
        // checked is a child index, not an id. It must be below the group's child count, or
        // getChildAt returns null and this line throws. For items {"A","B"} and checked 1, the
        // second button starts checked.
        group.check(group.getChildAt(checked).getId());
        // positiveListener must be non-null. The tag is set before the listener runs so the
        // listener can read it, and the dialog is shown without an activity-state check.
        dialog.findViewById(IdRes.positiveButton).setOnClickListener(view -> {
            view.setTag(group.getCheckedRadioButtonId());
            dialog.dismiss();
            positiveListener.onClick(view);
        });
        dialog.show();
        return dialog;
    }

    /**
     * Unlike buildMessageDialog, this sets no title or message and never calls show(); the caller
     * must show the returned dialog.
     */
    public static Dialog buildConfirmDialog(Context context, boolean hideNegativeButton, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener, final DialogInterface.OnKeyListener keyListener) {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.confirmDialogLayout, null);
        Dialog dialog = new Dialog(context, StringResourceIds.dialogTheme);
        dialog.setContentView(contentView);

        Button positiveButton = (Button) dialog.findViewById(IdRes.positiveButton);
        // Dismisses before notifying, the reverse of the message dialog's positive path, so the
        // listener runs with this dialog already closed.
        positiveButton.setOnClickListener(view -> dismissAndNotifyOk(dialog, positiveListener, view));

        Button negativeButton = (Button) dialog.findViewById(IdRes.negativeButton);
        if (hideNegativeButton) {
            negativeButton.setVisibility(View.GONE);
        }
        negativeButton.setOnClickListener(view -> dismissAndNotifyCancel(dialog, negativeListener, view));

        // Same back-key rule as the message dialog: the press is forwarded to keyListener and
        // consumed.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> forwardConfirmBackKey(keyListener, dialogInterface, keyCode, event));
        return dialog;
    }

    /**
     * Bottom-anchored editor for a start/end time range, split into minute, second and
     * tenth-of-a-second fields. startPosition is the lowest allowed start and mMediaTotalTime is
     * the highest allowed end, both in milliseconds. onClickListener receives the new range as the
     * clicked view's int[] tag; onClickListener2 runs when nothing was edited.
     */
    public static Dialog showTimePickerDialog(Context mContext, final View.OnClickListener onClickListener, final View.OnClickListener onClickListener2,
                                              int screenPosition, int startPosition, int mMediaTotalTime, int startTime, int endTime, boolean clip, int mRGoPlayoffset, int mBtnPlayType) {
        final int mStartTime = startTime;
        final int mEndTime = endTime;
        final int go_playOffset = mRGoPlayoffset;
        View mCustomDialog = LayoutInflater.from(mContext).inflate(LayoutIds.timePickerLayout, null);
        final Dialog dialog = new Dialog(mContext, StringResourceIds.dialogTheme);
        dialog.setContentView(mCustomDialog);
        Window window = dialog.getWindow();
        // Anchors the editor to the bottom edge at full width and applies the themed window
        // animation.
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(StringResourceIds.windowAnimation);

        final EditText mTimmingStartTimeMinute = (EditText) dialog.findViewById(IdRes.startMinuteField);
        final EditText mTimmingStartTimeSecond = (EditText) dialog.findViewById(IdRes.startSecondField);
        final EditText mTimmingStartTimeMillisecond = (EditText) dialog.findViewById(IdRes.startMsField);
        final EditText mTimmingEndTimeMinute = (EditText) dialog.findViewById(IdRes.endMinuteField);
        final EditText mTimmingEndTimeSecond = (EditText) dialog.findViewById(IdRes.endSecondField);
        final EditText mTimmingEndTimeMillisecond = (EditText) dialog.findViewById(IdRes.endMsField);

        // 标题图标
        TextView tips = (TextView) dialog.findViewById(IdRes.htmlHintText);
        // The hint's <img> tag carries a drawable resource id as text, and loadDrawableById turns
        // it back into a Drawable.
        Html.ImageGetter imgGetter = source -> loadDrawableById(mContext, source);
        String str_tishi_content = "<img src='" + DrawableRes.htmlIcon + "'/>";
        // The timeRangeHint string takes the tag as a format argument, so the icon appears
        // wherever the string places it.
        String str_myitem = mContext.getString(ResourceIds.timeRangeHint, str_tishi_content);
        tips.setText(Html.fromHtml(str_myitem, imgGetter, null));

        final Button mTimmingPreVideoStartTime = (Button) dialog.findViewById(IdRes.fillStartButton);
        final Button mTimmingSufVideoEndTime = (Button) dialog.findViewById(IdRes.fillEndButton);

        // videoTime is computed once from screenPosition when the dialog opens, so the two fill
        // buttons copy this snapshot and not a live position. Each formatted time splits on ':'
        // into minute, second and tenth parts, one per field.
        String[] videoTime = SystemUtility.getTimeMinSecMsFormt(screenPosition, "%02d:%02d:%01d").split(":");
        String[] mTimmingStartTime = SystemUtility.getTimeMinSecMsFormt(mStartTime, "%02d:%02d:%01d").split(":");


        String[] mTimmingEndTime = SystemUtility.getTimeMinSecMsFormt(mEndTime, "%02d:%02d:%01d").split(":");
        // The original parts stay in mTimmingStartTime and mTimmingEndTime so that
        // confirmTimeRange can tell which side the user edited.
        mTimmingStartTimeMinute.setText(mTimmingStartTime[0]);
        mTimmingStartTimeSecond.setText(mTimmingStartTime[1]);
        mTimmingStartTimeMillisecond.setText(mTimmingStartTime[2]);
        mTimmingEndTimeMinute.setText(mTimmingEndTime[0]);
        mTimmingEndTimeSecond.setText(mTimmingEndTime[1]);
        mTimmingEndTimeMillisecond.setText(mTimmingEndTime[2]);
        // Focus starts in the start-minute field with the caret after its text.
        mTimmingStartTimeMinute.requestFocus();
        mTimmingStartTimeMinute.setSelection(mTimmingStartTimeMinute.getText().length());

        if (clip) {
            // When clipping, the end time follows the typed start time plus the play offset
            mTimmingEndTimeMinute.setEnabled(false);
            // Only the end minute and second are locked; the end tenth field stays editable.
            mTimmingEndTimeSecond.setEnabled(false);
            // One listener serves both start fields and rewrites the end minute and second from
            // the start plus go_playOffset.
            View.OnKeyListener watcher = (v, keyCode, event) -> updateTimeFieldsOnKey(mTimmingStartTimeMinute, mTimmingStartTimeSecond, go_playOffset, mTimmingEndTimeMinute, mTimmingEndTimeSecond, v, keyCode, event);
            mTimmingStartTimeMinute.setOnKeyListener(watcher);
            mTimmingStartTimeSecond.setOnKeyListener(watcher);
        }
        mTimmingPreVideoStartTime.setOnClickListener(v -> fillFirstTimeFields(mTimmingStartTimeMinute, videoTime, mTimmingStartTimeSecond, mTimmingStartTimeMillisecond, v));

        mTimmingSufVideoEndTime.setOnClickListener(v -> fillSecondTimeFields(mTimmingEndTimeMinute, videoTime, mTimmingEndTimeSecond, mTimmingEndTimeMillisecond, v));

        Button btnOk = (Button) dialog.findViewById(IdRes.positiveButton);
        // The two listeners are passed crosswise: onClickListener2 fills confirmTimeRange's
        // "nothing edited" parameter, and onClickListener fills its result parameter, matching the
        // roles documented above.
        btnOk.setOnClickListener(v -> confirmTimeRange(mTimmingStartTimeMinute, mTimmingStartTimeSecond, mTimmingStartTimeMillisecond, mTimmingEndTimeMinute, mTimmingEndTimeSecond, mTimmingEndTimeMillisecond, mTimmingStartTime, mTimmingEndTime, dialog, onClickListener2, mStartTime, mEndTime, startPosition, mMediaTotalTime, onClickListener, v));

        // Shown unconditionally, without the activity-state check that the message dialogs use.
        dialog.show();
        return dialog;
    }

    /**
     * Same build flow as buildMessageDialog, on a layout whose button labels can be replaced. The
     * dialog is shown only for a live activity.
     */
    public static Dialog showConfirmDialogWithButtonText(Context context, String mstrTitle, String mstrMsg, boolean isMulitLine, boolean hideNegativeButton, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener, final DialogInterface.OnKeyListener keyListener, final boolean dismissAfterPositive, String posString, String negString) {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.confirmTextLayout, null);
        Dialog dialog = new Dialog(context, StringResourceIds.dialogTheme);
        dialog.setContentView(contentView);

        TextView titleView = (TextView) dialog.findViewById(IdRes.titleText);
        titleView.setText(mstrTitle);
        if (isMulitLine) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView messageView = (TextView) dialog.findViewById(IdRes.messageText);
        messageView.setText(mstrMsg);

        Button positiveButton = (Button) dialog.findViewById(IdRes.positiveButton);
        // A null or empty posString keeps the layout's default label; negString follows the same
        // rule below.
        if (posString != null && !posString.equals("")) {
            positiveButton.setText(posString);
        }
        positiveButton.setOnClickListener(view -> dismissAndNotify(dialog, negativeListener, view));

        Button negativeButton = (Button) dialog.findViewById(IdRes.negativeButton);
        if (negString != null && !negString.equals("")) {
            negativeButton.setText(negString);
        }

        if (hideNegativeButton) {
            negativeButton.setVisibility(View.GONE);
        }
        negativeButton.setOnClickListener(view -> dismissIfAndNotify(dismissAfterPositive, dialog, positiveListener, view));

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> forwardBackKey(keyListener, dialogInterface, keyCode, event));

        if (context != null) {
            Activity baseActivity = (Activity) context;
            if (!baseActivity.isFinishing() && !VideoEditorApplication.isActivityInvalid(baseActivity)) {
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Exit notice that cannot be closed by an outside touch. Confirming records the notice as
     * accepted, while cancelling either shows a toast or ends the process, depending on a stored
     * preference.
     */
    public static Dialog showNoticeDialog(final Context mContext, View.OnClickListener sureListener, View.OnClickListener cancleListener) {
        View mCustomDialog = LayoutInflater.from(mContext).inflate(LayoutIds.noticeLayout, null);
        final Dialog dialog = new Dialog(mContext, StringResourceIds.dialogTheme);
        dialog.setContentView(mCustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView noticeTip = (TextView) dialog.findViewById(IdRes.tipText);
        // The tip text is replaced only when the display name is non-empty; otherwise the layout's
        // default tip remains.
        String hiddenRenderName = FileNameUtils.getDisplayName(mContext);
        if (!hiddenRenderName.isEmpty()) {
            noticeTip.setText(hiddenRenderName);
        }
        Button sureBtn = (Button) dialog.findViewById(IdRes.positiveButton);
        sureBtn.setOnClickListener(v -> onExitConfirmed(mContext, sureListener, dialog, v));

        Button cancleBtn = (Button) dialog.findViewById(IdRes.negativeButton);
        cancleBtn.setOnClickListener(v -> onExitRequested(mContext, cancleListener, dialog, v));
        Activity mActivity = (Activity) mContext;
        // Unlike the message builders, there is no null check here: mContext must be a non-null
        // Activity, or the cast throws.
        if (!mActivity.isFinishing() && !VideoEditorApplication.isActivityInvalid(mActivity)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shows a width-scaled rating banner with five tappable stars and a one-shot hint animation.
     * Both result listeners are handed to the ActionClickListener shared by all five stars.
     */
    public static Dialog showRatingDialog(final Context context, View.OnClickListener starOneFiveClickLinster, View.OnClickListener retingFiveStarClick
    ) {
        LayoutInflater factory = LayoutInflater.from(context);
        // The Handler binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the UI thread.
        final Handler handler = new Handler();//屏幕点击后延迟200ms消失，点击事件在Handler.postDelayed中执行
        View ratingView = factory.inflate(LayoutIds.ratingLayout, null);
        ImageView bottomBack = (ImageView) ratingView.findViewById(IdRes.ratingBanner);
        FrameLayout rateFrame = (FrameLayout) ratingView.findViewById(IdRes.ratingFrame);
        ImageView star1 = (ImageView) ratingView.findViewById(IdRes.ratingStar1);
        ImageView star2 = (ImageView) ratingView.findViewById(IdRes.ratingStar2);
        ImageView star3 = (ImageView) ratingView.findViewById(IdRes.ratingStar3);
        ImageView star4 = (ImageView) ratingView.findViewById(IdRes.ratingStar4);
        ImageView star5 = (ImageView) ratingView.findViewById(IdRes.ratingStar5);
        ImageView starAnim = (ImageView) ratingView.findViewById(IdRes.ratingAnimImage);

        // ratingWidth is the display width minus a 50 dp margin, and the frame keeps a 470:169
        // shape. Example: with a 1080 px display and 50 dp converting to 150 px, the width is 930
        // and the height is 930*169/470 = 334 after integer division.
        int ratingWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dp2px(context, 50.0F);
        int ratingHeight = ratingWidth * 169 / 470;
        rateFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ratingHeight)); //设置根布局大小
        // The banner is 18 dp shorter than the frame and keeps a 260:158 shape. Continuing the
        // example with 18 dp as 54 px gives height 280 and width 280*260/158 = 460.
        int bannerHeight = ratingHeight - DensityUtil.dp2px(context, 18.0F);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(bannerHeight * 260 / 158, bannerHeight);
        backParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        bottomBack.setLayoutParams(backParams);
        // Stars scale with screenWidth at 96 px per 1080 px: 96 px on a 1080 px screen, 64 px on a
        // 720 px screen. The animation image is one star wide and 231/96 of a star tall, which is
        // 231 px in the 1080 case.
        int starWidth = VideoEditorApplication.screenWidth * 96 / 1080;
        star1.getLayoutParams().height = starWidth;
        star1.getLayoutParams().width = starWidth;
        star2.getLayoutParams().height = starWidth;
        star2.getLayoutParams().width = starWidth;
        star3.getLayoutParams().height = starWidth;
        star3.getLayoutParams().width = starWidth;
        star4.getLayoutParams().height = starWidth;
        star4.getLayoutParams().width = starWidth;
        star5.getLayoutParams().height = starWidth;
        star5.getLayoutParams().width = starWidth;
        starAnim.getLayoutParams().height = starWidth * 231 / 96;
        starAnim.getLayoutParams().width = starWidth;

        String language = DeviceUtil2.getLanguage();
        // The animation is offset from the start edge by two star widths, two 10 dp gaps and one
        // pixel. For these right-to-left locales the offset moves to the right margin. The
        // negative top margin lifts the animation up by a star width plus 35 dp.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("iw") || language.equalsIgnoreCase("fa")) {
            //阿拉伯语、希伯来语、法尔西语
            ((LinearLayout.LayoutParams)starAnim.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams)starAnim.getLayoutParams()).rightMargin = starWidth * 2 + DensityUtil.dp2px(context, 10.0F) * 2 + 1;
        } else {
            ((LinearLayout.LayoutParams)starAnim.getLayoutParams()).leftMargin = starWidth * 2 + DensityUtil.dp2px(context, 10.0F) * 2 + 1;
            ((LinearLayout.LayoutParams)starAnim.getLayoutParams()).rightMargin = 0;
        }
        ((LinearLayout.LayoutParams)starAnim.getLayoutParams()).topMargin = -(starWidth + DensityUtil.dp2px(context, 35.0F));
        AlertDialog dialog = new AlertDialog.Builder(context).setView(ratingView).create();

        Window mWindow = dialog.getWindow();
        // A transparent window background leaves only the inflated view's own drawing visible.
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setAttributes(lp);
        // Outside touches do not close the dialog; a star tap or the back key must.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window width is set to ratingWidth after show(), and the height is left to the
        // content.
        mWindow.setLayout(ratingWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // starAnim's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable mAnim = (AnimationDrawable) starAnim.getDrawable();
        mAnim.start();
        // The total run time is the sum of every frame's duration; for example, 12 frames of 80 ms
        // give 960 ms, after which stopAndHide ends the animation.
        int mDruation = 0;
        for (int i = 0; i < mAnim.getNumberOfFrames(); i++) {
            mDruation += mAnim.getDuration(i);
        }
        handler.postDelayed(() -> stopAndHide(mAnim, starAnim), mDruation);

        // One listener instance serves all five stars and shares this dialog's handler, the dialog
        // and both result listeners.
        ActionClickListener clickListener = new ActionClickListener(star5, star4, star3, star2, star1, handler, context, dialog, starOneFiveClickLinster, retingFiveStarClick);//点击监听
        star1.setOnClickListener(clickListener);
        star2.setOnClickListener(clickListener);
        star3.setOnClickListener(clickListener);
        star4.setOnClickListener(clickListener);
        star5.setOnClickListener(clickListener);

        final AnimationDrawable animationDrawable = mAnim;
        // On dismissal the animation stops and every pending callback on the handler is dropped,
        // so neither the hide step nor a delayed star callback runs after the dialog is gone.
        DialogInterface.OnDismissListener dislogListener = dialog1 -> onRatingDialogDismiss(animationDrawable, handler, dialog1);
        dialog.setOnDismissListener(dislogListener);
        dialog.show();

        return dialog;
    }

    /**
     * Non-cancelable notice sized to five sixths of the screen width. The OK text carries mstrMsg
     * and calls onClickListener; the exit text closes the dialog and finishes the activity.
     */
    public static Dialog showTextDialog(String mstrMsg, Context context, final View.OnClickListener onClickListener) {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.textLayout, null);
        ImageView noticeImage = (ImageView) contentView.findViewById(IdRes.noticeImage);
        TextView exit = (TextView) contentView.findViewById(IdRes.exitText);
        TextView noticeOkButn = (TextView) contentView.findViewById(IdRes.noticeOkText);

        // The image height keeps an 840:515 shape at five sixths of the screen width, evaluated
        // left to right in int math: 1080 gives 900, then 900*515/840 = 551.
        int height = VideoEditorApplication.screenWidth * 5 / 6 * 515 / 840;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        noticeImage.setLayoutParams(lp);

        // A null or empty message falls back to the placeholder, so the OK text is never blank.
        String content = TextUtils.isEmpty(mstrMsg) ? "----" : mstrMsg;
        noticeOkButn.setText(content);
        final Dialog mdialog = new Dialog(context, StringResourceIds.dialogTheme);
        // Back presses cannot close the dialog, so one of the two text views must be tapped.
        mdialog.setCancelable(false);
        mdialog.setContentView(contentView);
        // onClickListener is called without a null check, so it must be non-null.
        noticeOkButn.setOnClickListener(v -> cancelAndNotify(mdialog, onClickListener, v));

        // context must be a BaseActivity; finishing it also closes the screen behind the notice.
        exit.setOnClickListener(v -> cancelAndFinish(mdialog, context, v));

        WindowManager.LayoutParams w = mdialog.getWindow().getAttributes();
        w.width = VideoEditorApplication.screenWidth * 5 / 6;
        mdialog.getWindow().setAttributes(w);

        mdialog.show();
        return mdialog;
    }

    /**
     * Public entry point that fills the stars up to the tapped view and schedules the delayed
     * close; applyRatingStars does the work.
     */
    public static void refreshRatingStars(ImageView star5, ImageView star4, ImageView star3, ImageView star2, ImageView star1, Handler handler, Context context, AlertDialog dialog, View.OnClickListener linster3, View.OnClickListener linster6, View v) {
        applyRatingStars(star5, star4, star3, star2, star1, handler, context, dialog, linster3, linster6, v);
    }

    private static void notifyAndMaybeDismiss(final View.OnClickListener listener, boolean dismissIfConfirm, Dialog dialog, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        if (dismissIfConfirm) {
            dialog.dismiss();
        }
    }

    /**
     * Returning true stops the Dialog's own back handling, so back never cancels the dialog;
     * returning false lets every other key through unchanged.
     */
    private static boolean forwardMessageBackKey(DialogInterface.OnKeyListener keyListener, DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyListener != null) {
                keyListener.onKey(dialogInterface, keyCode, event);
            }
            return true;
        }
        return false;
    }

    /**
     * Dismiss always follows the listener, even when the listener is null.
     */
    private static void notifyAndDismiss(final View.OnClickListener listener, Dialog dialog, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    private static void dismissAndNotifyOk(Dialog dialog, final View.OnClickListener okListener, View view) {
        dialog.dismiss();
        if (okListener != null) {
            okListener.onClick(view);
        }
    }

    private static boolean forwardConfirmBackKey(DialogInterface.OnKeyListener keyListener, DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyListener != null) {
                keyListener.onKey(dialogInterface, keyCode, event);
            }
            return true;
        }
        return false;
    }

    /**
     * Negative path of the confirm dialog, with the same dismiss-then-notify order as its positive
     * path.
     */
    private static void dismissAndNotifyCancel(Dialog dialog, final View.OnClickListener negativeListener, View view) {
        dialog.dismiss();
        if (negativeListener != null) {
            negativeListener.onClick(view);
        }
    }

    /**
     * Recomputes the end time in clip mode from the start fields. The start in seconds is
     * minutes*60 + seconds, and the end is mRGoPlayoffset plus that value in milliseconds.
     * Example: a start of 01:05 with an offset of 3000 gives 65*1000 + 3000 = 68000 ms, written
     * back through SystemUtility's minute:second format.
     */
    private static boolean updateTimeFieldsOnKey(EditText sourceMinute, EditText sourceSecond, int mRGoPlayoffset, EditText endMinute, EditText endSecond, View view, int keyCode, KeyEvent event) {
        int startMinute = 0;
        int startSecond = 0;
        try {
            if (!TextUtils.isEmpty(sourceMinute.getText())) {
                startMinute = Integer.valueOf(sourceMinute.getText().toString());
                startMinute = startMinute * 60;
            }
            if (!TextUtils.isEmpty(sourceSecond.getText())) {
                startSecond = Integer.valueOf(sourceSecond.getText().toString());
            }
        } catch (Exception e) {
            // A parse failure stops parsing at that point. A non-numeric minute leaves both parts
            // at zero, and a non-numeric second keeps the parsed minutes; the end fields are still
            // rewritten.
            e.printStackTrace();
        }
        int startTime = startMinute + startSecond;
        int curTimingEndTime = (mRGoPlayoffset) + startTime * 1000;

        String[] mTimmingEndTime = SystemUtility.getTimeMinSecFormt(curTimingEndTime).split(":");
        endMinute.setText(mTimmingEndTime[0]);
        endSecond.setText(mTimmingEndTime[1]);
        // Returning false lets the field still handle the key, and the end is recomputed on every
        // key event delivered, down and up alike.
        return false;
    }

    /**
     * Copies the screen-position snapshot taken when the dialog opened into the start minute,
     * second and tenth fields.
     */
    private static void fillFirstTimeFields(EditText minuteField, String[] videoTime, EditText secondField, EditText millisecondField, View view) {
        minuteField.setText(videoTime[0]);
        secondField.setText(videoTime[1]);
        millisecondField.setText(videoTime[2]);
    }

    /**
     * Same copy into the end fields. In clip mode the end minute and second are disabled, yet
     * setText still overwrites them here.
     */
    private static void fillSecondTimeFields(EditText minuteField, String[] videoTime, EditText secondField, EditText millisecondField, View view) {
        minuteField.setText(videoTime[0]);
        secondField.setText(videoTime[1]);
        millisecondField.setText(videoTime[2]);
    }

    /**
     * Validates and converts the six fields when OK is pressed. Any empty field gets a zero
     * default and focus, and the method returns, so OK must be pressed again. When nothing was
     * edited, the dialog closes and onClickListener runs without a tag. Otherwise the new range
     * must satisfy minTime <= start < end <= maxTime before onClickListener2 receives it as an
     * int[] tag.
     */
    private static void confirmTimeRange(EditText startMinuteField, EditText startSecondField, EditText startMillisecondField, EditText endMinuteField, EditText endSecondField, EditText endMillisecondField, String[] mTimmingStartTime, String[] mTimmingEndTime, Dialog dialog, final View.OnClickListener onClickListener, int startTime, int endTime, int minTime, int maxTime, final View.OnClickListener onClickListener2, View view) {
        if (TextUtils.isEmpty(startMinuteField.getText())) {
            ToastUtil.showResource(ResourceIds.timeFieldEmpty);
            startMinuteField.requestFocus();
            startMinuteField.setText("00");
            startMinuteField.setSelection(startMinuteField.getText().length());
            return;
        }
        if (TextUtils.isEmpty(startSecondField.getText())) {
            ToastUtil.showResource(ResourceIds.timeFieldEmpty);
            startSecondField.setText("00");
            startSecondField.setSelection(startSecondField.getText().length());
            startSecondField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(startMillisecondField.getText())) {
            ToastUtil.showResource(ResourceIds.timeFieldEmpty);
            startMillisecondField.setText("0");
            startMillisecondField.setSelection(startMillisecondField.getText().length());
            startMillisecondField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(endMinuteField.getText())) {
            ToastUtil.showResource(ResourceIds.timeFieldEmpty);
            endMinuteField.setText("00");
            endMinuteField.setSelection(endMinuteField.getText().length());
            endMinuteField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(endSecondField.getText())) {
            ToastUtil.showResource(ResourceIds.timeFieldEmpty);
            endSecondField.setText("00");
            endSecondField.setSelection(endSecondField.getText().length());
            endSecondField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(endMillisecondField.getText())) {
            ToastUtil.showResource(ResourceIds.timeFieldEmpty);
            endMillisecondField.setText("0");
            endMillisecondField.setSelection(endMillisecondField.getText().length());
            endMillisecondField.requestFocus();
            return;
        }
        // Starting from the caller's exact values keeps full millisecond precision on an untouched
        // side; a parsed side is always a whole number of 100 ms steps.
        int inputStartTime = startTime;
        int inputEndTime = endTime;
        try {
            // The comparison is by text, so an edit with the same meaning, such as "1" for "01",
            // still counts as a change and gets parsed.
            boolean unchanged = startMinuteField.getText().toString().equals(mTimmingStartTime[0])
                    && startSecondField.getText().toString().equals(mTimmingStartTime[1])
                    && startMillisecondField.getText().toString().equals(mTimmingStartTime[2])
                    && endMinuteField.getText().toString().equals(mTimmingEndTime[0])
                    && endSecondField.getText().toString().equals(mTimmingEndTime[1])
                    && endMillisecondField.getText().toString().equals(mTimmingEndTime[2]);
            if (unchanged) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                return;
            }
            // The start text is untouched, so only the end is parsed.
            if (startMinuteField.getText().toString().equals(mTimmingStartTime[0])
                    && startSecondField.getText().toString().equals(mTimmingStartTime[1])
                    && startMillisecondField.getText().toString().equals(mTimmingStartTime[2])) {
                inputEndTime = Integer.valueOf(endMinuteField.getText().toString()) * 60 + Integer.valueOf(endSecondField.getText().toString());
                // Example: end fields "01", "15" and "3" give (1*60 + 15)*1000 + 3*100 = 75300 ms.
                inputEndTime = inputEndTime * 1000 + Integer.valueOf(endMillisecondField.getText().toString()) * 100;
            } else if (endMinuteField.getText().toString().equals(mTimmingEndTime[0])
                    && endSecondField.getText().toString().equals(mTimmingEndTime[1])
                    && endMillisecondField.getText().toString().equals(mTimmingEndTime[2])) {
                inputStartTime = Integer.valueOf(startMinuteField.getText().toString()) * 60 + Integer.valueOf(startSecondField.getText().toString());
                inputStartTime = inputStartTime * 1000 + Integer.valueOf(startMillisecondField.getText().toString()) * 100;
            } else {
                // Both sides were edited, so both are parsed the same way.
                inputStartTime = Integer.valueOf(startMinuteField.getText().toString()) * 60 + Integer.valueOf(startSecondField.getText().toString());
                inputStartTime = inputStartTime * 1000 + Integer.valueOf(startMillisecondField.getText().toString()) * 100;
                inputEndTime = Integer.valueOf(endMinuteField.getText().toString()) * 60 + Integer.valueOf(endSecondField.getText().toString());
                inputEndTime = inputEndTime * 1000 + Integer.valueOf(endMillisecondField.getText().toString()) * 100;
            }
        } catch (Exception e) {
            // Non-numeric or overflowing text lands here; a format toast appears and the dialog
            // stays open.
            e.printStackTrace();
            ToastUtil.showResource(ResourceIds.timeFormatInvalid);
            return;
        }

        // The checks run in this order and stop at the first failure, each leaving the dialog open
        // with focus on the failing side. Equal start and end are rejected too. Example with
        // minTime 0 and maxTime 60000: 10000..61000 fails the second check, and 10000..5000 fails
        // the third.
        if (inputStartTime < minTime) {
            ToastUtil.showResource(ResourceIds.startTimeTooEarly);
            startMinuteField.requestFocus();
            startMinuteField.setSelection(startMinuteField.getText().length());
        } else if (inputEndTime > maxTime) {
            ToastUtil.showResource(ResourceIds.endTimeTooLate);
            endMinuteField.requestFocus();
            endMinuteField.setSelection(endMinuteField.getText().length());
        } else if (inputStartTime >= inputEndTime) {
            ToastUtil.showResource(ResourceIds.startAfterEnd);
            startMinuteField.requestFocus();
            startMinuteField.setSelection(startMinuteField.getText().length());
        } else {
            // For a valid range the dialog closes first; if onClickListener2 is null, the range
            // goes nowhere.
            dialog.dismiss();
            if (onClickListener2 != null) {
                // The tag is {startMs, endMs}, set on the OK button view.
                view.setTag(new int[]{inputStartTime, inputEndTime});
                onClickListener2.onClick(view);
            }
        }
    }

    /**
     * Html.fromHtml calls this for each <img> src. The src must be a decimal resource id, or
     * parseInt throws.
     */
    private static Drawable loadDrawableById(Context context, String source) {
        int id = Integer.parseInt(source);
        Drawable drawable = context.getResources().getDrawable(id);
        // The span needs bounds to draw, so the drawable's intrinsic size is used.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private static void dismissAndNotify(Dialog dialog, final View.OnClickListener onClickListener, View view) {
        dialog.dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    private static boolean forwardBackKey(DialogInterface.OnKeyListener keyListener, DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyListener != null) {
                keyListener.onKey(dialogInterface, keyCode, event);
            }
            return true;
        }
        return false;
    }

    private static void dismissIfAndNotify(boolean dismissIfCancel, Dialog dialog, final View.OnClickListener negativeListener, View view) {
        if (dismissIfCancel) {
            dialog.dismiss();
        }
        if (negativeListener != null) {
            negativeListener.onClick(view);
        }
    }

    /**
     * Records the confirmation before notifying, so the listener can already see it in
     * AppPreferences; the dialog closes last.
     */
    private static void onExitConfirmed(Context context, final View.OnClickListener onClickListener, Dialog dialog, View view) {
        AppPreferences.setNoticeConfirmed(context, true);
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
        dialog.dismiss();
    }

    /**
     * When exit is blocked, the state is set to 1, a toast explains it and the dialog stays open.
     * Otherwise the listener runs, the dialog closes, the state is reset to 0, setAppRunningFlag
     * receives the string "false", and System.exit(0) ends the whole process, so nothing after
     * this call runs.
     */
    private static void onExitRequested(Context context, final View.OnClickListener onClickListener2, Dialog dialog, View view) {
        if (AppPreferences.isExitBlocked(context)) {
            AppPreferences.setExitState(context, 1);
            String show_toast = context.getString(ResourceIds.exitBlockedTip);
            ToastUtil.show(show_toast);
        } else {
            if (onClickListener2 != null) {
                onClickListener2.onClick(view);
            }
            dialog.dismiss();
            AppPreferences.setExitState(context, 0);
            PreferenceStore.setAppRunningFlag(context, "false");
            Logger.info("MainActivity", "exitRender");
            System.exit(0);
        }
    }

    /**
     * Ends the intro animation. INVISIBLE, not GONE, keeps the image's layout space, so the
     * surrounding views do not shift.
     */
    private static void stopAndHide(AnimationDrawable mAnim, ImageView starAnim) {
        mAnim.stop();
        starAnim.setVisibility(View.INVISIBLE);
    }

    /**
     * The star count comes from the tapped view's id. A tap on star k swaps stars 1..k to the
     * filled drawable and leaves higher stars as they are. An id that matches no star gives 0, so
     * nothing changes and no close is scheduled.
     */
    private static void applyRatingStars(ImageView star5, ImageView star4, ImageView star3, ImageView star2, ImageView star1, Handler handler, Context context, AlertDialog dialog, final View.OnClickListener linster3, final View.OnClickListener linster6, View v) {
        int mStar = 0;
        if (v.getId() == IdRes.ratingStar5) {
            mStar = 5;
        } else if (v.getId() == IdRes.ratingStar4) {
            mStar = 4;
        } else if (v.getId() == IdRes.ratingStar3) {
            mStar = 3;
        } else if (v.getId() == IdRes.ratingStar2) {
            mStar = 2;
        } else if (v.getId() == IdRes.ratingStar1) {
            mStar = 1;
        }
        if (mStar >= 5) {
            star5.setImageResource(DrawableRes.ratingStar);
        }
        if (mStar >= 4) {
            star4.setImageResource(DrawableRes.ratingStar);
        }
        if (mStar >= 3) {
            star3.setImageResource(DrawableRes.ratingStar);
        }
        if (mStar >= 2) {
            star2.setImageResource(DrawableRes.ratingStar);
        }
        if (mStar >= 1) {
            star1.setImageResource(DrawableRes.ratingStar);
            // The 200 ms delay lets the filled stars show before DelayedDismissRunnable closes the
            // dialog; each tap on a star posts another runnable.
            handler.postDelayed(new DelayedDismissRunnable(context, dialog, v, linster3, linster6), 200);
        }
    }

    private static void onRatingDialogDismiss(AnimationDrawable animationDrawable, Handler handler, DialogInterface dialog1) {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        if (handler != null) {
            // Passing null removes every callback and message on this handler, not just one.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * cancel() also triggers a cancel listener, if one is set, before dismissing.
     */
    private static void cancelAndNotify(Dialog dialog, final View.OnClickListener onClickListener, View view) {
        dialog.cancel();
        onClickListener.onClick(view);
    }

    private static void cancelAndFinish(Dialog dialog, Context context, View view) {
        dialog.cancel();
        ((BaseActivity) context).finish();
    }
}
