/*
 * Shows the splash layout and sends the user to MainActivity once storage access is settled. If
 * write permission is already held, onCreate schedules the main screen after two seconds.
 * Otherwise it requests the permissions with code 1, and onRequestPermissionsResult either
 * initialises analytics and moves on after 100 ms or closes the activity. The static flags are
 * shared by every instance in the process, so a pick-action launch after the first splash closes
 * at once instead of navigating.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dradelor.component.base.BaseActivity;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import analytics.AnalyticsHelper;
import app.common.GdprManager;
import app.common.Logger;
import app.common.PermissionUtil;
import app.common.StoragePermissions;
import resid.AnimRes;
import app.resid.LayoutIds;
import tracking.AdEventTracker;

public class SplashActivity extends BaseActivity {

  public static boolean pickIntentFlag;
  public final int startMode = 1;
  /**
   * Starts true and is cleared the first time a main-screen launch is scheduled; a later
   * ACTION_PICK launch in the same process then finishes without showing anything.
   */
  private static boolean splashShown = true;

  /**
   * Starts the main screen, applies the transition right after starting it, and finishes so that
   * Back does not return to the splash.
   */
  private void launchMainFromSplash() {
    MainActivity.start(this);
    overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
    finish();
  }

  private void launchMainFromPermission() {
    MainActivity.start(this);
    overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 如果当前实例是被带到前台的重复实例，就关闭它。
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
      return;
    }
    setContentView(LayoutIds.splash);
    GdprManager.getInstance().requestCountryCode(this);
    AnalyticsHelper.logEvent("APP_OPEN");
    pickIntentFlag = Intent.ACTION_PICK.equals(getIntent().getAction());
    boolean permission = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permission) {
      if (pickIntentFlag && !splashShown) {
        finish();
      } else {
        splashShown = false;
        new Handler().postDelayed(this::launchMainFromSplash, 2000);
      }
    } else {
      ActivityCompat.requestPermissions(this, StoragePermissions.INSTANCE.getPermissions(), 1);
    }
  }

  /*
  重写这个方法，在授权后判断是否返回了结果
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    enjoy.log.Logger.INSTANCE.info(
        "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Logger
            .joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));
    // Only code 1, the code used in onCreate, is handled, and only the first grant result is read;
    // an empty result array, as from an interrupted request, closes the activity just like a
    // denial.
    if (requestCode == 1) {
      if (grantResults.length > 0) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          AnalyticsHelper.getInstance().init(this);
          AnalyticsHelper.logEvent("APP_OPEN");
          EnjoyStaInternal.getInstance().eventRegisterDevice(null);
          AdEventTracker.getInstance(this).track(AnalyticsHelper.getSessionId());
          if (pickIntentFlag && !splashShown) {
            finish();
          } else {
            splashShown = false;
            new Handler().postDelayed(this::launchMainFromPermission, 100);
          }
        } else {
          finish();
        }
      } else {
        finish();
      }
    }
  }
}
