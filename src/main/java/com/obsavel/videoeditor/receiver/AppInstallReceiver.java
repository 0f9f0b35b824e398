/*
 * Handles package broadcasts for apps promoted by the app's own ads. It takes the package name
 * from the intent data and checks it against the home and share click packages from
 * AdMySelfControl. On a match it updates the install flag in the application's home app list and
 * sends a broadcast carrying the package name. Any other package is only logged.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.ads.bean.MySelfAdResponse;

import app.common.AppPreferences;

import java.net.URI;

import enjoy.log.Logger;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getDataString();
        // Intent data has the form package:name, so the scheme-specific part is the bare package
        // name; URI.create throws if the data is null.
        packageName = URI.create(packageName).getSchemeSpecificPart();
        if (!AdMySelfControl.getInstance().getHomeClickPackageName().equals(packageName) && !AdMySelfControl.getInstance().getShareClickPackageName().equals(packageName)) {
            app.common.Logger.debug("AppInstall", "AppInstall:" + AppPreferences.getPkgNameAd(context));
        } else {
            /**Configure the package name of the list application to be marked is installed status
             配置 需要标记已安装状态 的列表应用的包名 */
            updateInstallStatus(packageName);

            // Receivers of this action get the package name in the extra "packageName".
            Intent intent1 = new Intent("com.myself.ad.ACTION_INSTALL").putExtra("packageName", packageName);
            context.sendBroadcast(intent1);
            Logger.INSTANCE.info("自己广告下载完成，发送广播通知更新UI和数据存储");
        }

    }

    private void updateInstallStatus(String packageName) {
        for (int i = 0; i < VideoEditorApplication.getInstance().homeAppList.size(); i++) {
            // Every entry with the same package name is updated, not just the first, and each
            // entry is cast to HomeAppListBean.
            if (((MySelfAdResponse.HomeAppListBean) VideoEditorApplication.getInstance().homeAppList.get(i)).getPackage_name().equals(packageName)) {

                // An installed app gets install_app 0; otherwise it gets 1.
                if (VideoEditorApplication.isAppInstalled(packageName)) {
                    ((MySelfAdResponse.HomeAppListBean) VideoEditorApplication.getInstance().homeAppList.get(i)).setInstall_app(0);
                } else {
                    ((MySelfAdResponse.HomeAppListBean) VideoEditorApplication.getInstance().homeAppList.get(i)).setInstall_app(1);
                }
            }
        }

    }

}
