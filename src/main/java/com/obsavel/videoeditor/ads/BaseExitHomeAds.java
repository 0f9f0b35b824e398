/*
 * Base class for an exit-confirmation dialog that carries an ad. initAds inflates the layout,
 * sizes the ad area from the screen width, passes the views to the subclass's fillAds, and wires
 * the confirm button to end the process. show then places that view in a dialog, so initAds must
 * run before show. The id helpers let subclasses pick an ad id per app edition.
 */
package com.obsavel.videoeditor.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.SettingsUtil;

public abstract class BaseExitHomeAds {

    private static final String TAG = "BaseExitHomeAds";
    /**
     * Subclasses fill these views with ad content. It is called from initAds after the big image
     * and container have been sized.
     */
    protected abstract void fillAds(ImageView iv_big_ad, ImageView iv_app_icon,TextView tv_app_description,TextView tv_app_name,Button btn_install, FrameLayout fl_ad_container);


    /**
     * The base class never sets this itself; subclasses report their state through setIsLoaded.
     */
    private boolean isLoaded = false;

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    protected String getPlacementId(String defalutId1,String defalutId2,String defalutId3){
        // Returns the id that matches the first edition check that passes, falling back to
        // defalutId1. For example, the second edition gets defalutId2.
        String placementId = defalutId1;

        if(VideoEditorApplication.isDefaultEdition()){
            placementId = defalutId1;
        }else if(VideoEditorApplication.isSecondEdition()){
            placementId = defalutId2;
        }else if(VideoEditorApplication.isThirdEdition()){
            placementId = defalutId3;
        }

        return placementId;
    }

    /**
     * Uses the same edition selection as getPlacementId, but for int ids.
     */
    protected int getSoloId(int defalutId1,int defalutId2,int defalutId3){
        int solo_id = defalutId1;

        if(VideoEditorApplication.isDefaultEdition()){
            solo_id = defalutId1;
        }else if(VideoEditorApplication.isSecondEdition()){
            solo_id = defalutId2;
        }else if(VideoEditorApplication.isThirdEdition()){
            solo_id = defalutId3;
        }

        return solo_id;
    }

    /**
     * Only two ids are taken: the third edition gets defalutId2, and the second edition or any
     * unmatched edition gets defalutId1.
     */
    protected String getUnitId(String defalutId1,String defalutId2){
        String unitId = defalutId1;
        if(VideoEditorApplication.isDefaultEdition()){
            unitId = defalutId1;
        }else if(VideoEditorApplication.isThirdEdition()){
            unitId = defalutId2;
        }

        return unitId;
    }


    protected void initAds(Context mContext){

        int screenWidth = VideoEditorApplication.getScreenWidth(mContext,true);
        rootView = ((LayoutInflater) VideoEditorApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_ad_exit_home, null);

        LinearLayout ll_ad = (LinearLayout)rootView.findViewById(R.id.ll_ad);
        FrameLayout fl_ad_container = (FrameLayout)rootView.findViewById(R.id.fl_ad_container);
        ImageView iv_big_ad = (ImageView)rootView.findViewById(R.id.iv_big_ad);
        ImageView iv_app_icon = (ImageView)rootView.findViewById(R.id.iv_app_icon);

        TextView tv_app_description = (TextView)rootView.findViewById(R.id.tv_app_description);
        TextView tv_app_name = (TextView)rootView.findViewById(R.id.tv_app_name);
        Button btn_install = (Button)rootView.findViewById(R.id.btn_install);

        // Example: a 1080-px-wide screen gives 918.0. The cast runs before the division, so the
        // image is 918 by 459.
        double bigAdWidth = screenWidth*0.85;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)bigAdWidth,(int)bigAdWidth/2);
        iv_big_ad.setLayoutParams(params);

        // The ad block uses the same width, is centred in its frame, and has a height that wraps
        // its content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)bigAdWidth,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ll_ad.setLayoutParams(layoutParams);
        //加载广告
        this.fillAds(iv_big_ad,iv_app_icon,tv_app_description,tv_app_name, btn_install,fl_ad_container);

        //点击确认
        Button exit_confirmation = (Button)rootView.findViewById(R.id.exit_confirmation);
        exit_confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    dialog.dismiss();
                }

                // Clears the activity stack and saves the running state as "false" before
                // System.exit(0) ends the process.
                VideoEditorApplication.getActivityStack().clear();
                SettingsUtil.saveRunningState(VideoEditorApplication.getInstance(), "false");

                System.exit(0);
            }
        });
    }

    /**
     * Created on the first show and reused after that, so it keeps the context from that first
     * call.
     */
    private Dialog dialog;
    private View rootView;

    public void show(Context context) {
        if (null == dialog) {
            dialog = new Dialog(context, R.style.fade_dialog_style);
        }
        // Sets rootView, built in initAds, as the content on each call. dialog.show is skipped
        // while the dialog is already showing.
        dialog.setContentView(rootView);
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }


}
