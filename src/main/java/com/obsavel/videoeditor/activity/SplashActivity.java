/*
 * Shows the splash screen, makes sure the app is initialized and write storage permission is
 * granted, then opens MainActivity after a delay. Without that permission it asks for write and
 * read together under request code 1 and continues from onRequestPermissionsResult, with a shorter
 * delay. The static firstLaunch flag lasts as long as the process, so a later ACTION_PICK launch
 * of the splash in the same process finishes at once instead of opening MainActivity again.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.init.AppInitializer;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.RenderCleaner;

public class SplashActivity extends BaseActivity {

    /**
     * Static, so it survives across splash instances for the life of the process; it is set to
     * false by the first launch that gets past the permission step.
     */
    private static boolean firstLaunch = true;
    /**
     * Public and static; each launch sets it to true when the splash was started with ACTION_PICK.
     */
    public static boolean fromPickAction = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only brings an existing task to the front finishes here, before any
        // layout, initialization or permission work.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        boolean isInit = VideoEditorApplication.isInitialized();
        if (!isInit) {
            AppInitializer.getInstance().init(this);
        }
        RenderCleaner.record("APP_OPEN");
        fromPickAction = Intent.ACTION_PICK.equals(getIntent().getAction());
        PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without write permission the flow stops here and continues in
        // onRequestPermissionsResult, so the delayed launch below is skipped.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return;
        }
        if (fromPickAction && !firstLaunch) {
            finish();
            return;
        } else {
            firstLaunch = false;
        }
        // MainActivity opens after 2000 ms; the fade transition is set right after starting it,
        // then the splash finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.start(SplashActivity.this, MainActivity.class);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                finish();
            }
        }, 2000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.info(null, "onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + LogUtil.joinStrings(permissions) + " grantResults:"
                + LogUtil.joinInts(grantResults));
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, which is for the write permission listed first
                // in the request. A grant registers the device with the statistics SDK and repeats
                // the pick-launch check; a denial finishes the splash.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 用户同意授权后，则进行统计注册
                    EnjoyStaInternal.getInstance().eventRegisterDevice(null);
                    if (fromPickAction && !firstLaunch) {
                        finish();
                        return;
                    } else {
                        firstLaunch = false;
                    }
                    // The delay here is 100 ms, against 2000 ms on the path where the permission
                    // was already held.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityLauncher.start(SplashActivity.this,MainActivity.class);
                            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                            finish();
                        }
                    }, 100);

                } else {
                    // 权限被拒绝，直接退出
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
