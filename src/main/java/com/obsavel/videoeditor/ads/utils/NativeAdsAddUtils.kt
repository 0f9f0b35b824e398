/*
 * Shows AdMob native ads in a screen's RelativeLayout container for three places: the exit screen,
 * the export screen and the My Studio screen. Each builder reads the cached ad from its own
 * singleton and inflates that place's layout as a NativeAdView. It fills the headline, body, icon
 * and any media or image, registers the asset views and binds the ad with setNativeAd, then
 * replaces the container's contents and makes it visible. When the singleton holds no ad, the
 * container is set to GONE instead. The exit builder is private and runs only through
 * addNAdsForExit, which first checks the singleton's isLoaded flag.
 */
package com.obsavel.videoeditor.ads.utils

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.obsavel.videoeditor.ads.AdUtil
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExit
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExporting
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForMyStudio
import app.resid.DrawableRes
import app.resid.IdRes
import app.resid.LayoutIds
import tracking.AdEventTracker

@Suppress("DEPRECATION")
object NativeAdsAddUtils {

    /**
     * 添加退出Admob原生广告
     */
    private fun addAdmobNativeAdsForExit(activity: Activity?, relativeLayout: RelativeLayout) {
        // A null cached ad falls through to the run block at the end, which hides the container.
        val unifiedNativeAd = AdmobAdvancedNAdForExit.getInstance().nativeAppInstallAd
        unifiedNativeAd?.let {
            val admobPlacementId = AdmobAdvancedNAdForExit.getInstance().mPlacementId
            val inflater = LayoutInflater.from(activity)
            //广告的父布局
            val adView =
                inflater.inflate(LayoutIds.ad_native_exit, null) as NativeAdView
            // Asset views are assigned to the NativeAdView before setNativeAd is called, so the
            // SDK knows which views carry the ad's assets.
            adView.apply {
                headlineView = findViewById(IdRes.ad_headline)
                bodyView = findViewById(IdRes.ad_body)
                iconView = findViewById(IdRes.ad_icon)
                mediaView = findViewById<MediaView>(IdRes.ad_media)
            }

            (adView.headlineView as TextView).text =
                AdUtil.showAdNameTitle(activity, "" + unifiedNativeAd.headline, "admob", admobPlacementId)

            (adView.bodyView as TextView).text = unifiedNativeAd.body

            // An ad without an icon shows the placeholder drawable, so the icon slot is never left
            // with stale content.
            if (unifiedNativeAd.icon != null) {
                (adView.iconView as ImageView).setImageDrawable(unifiedNativeAd.icon?.drawable)
            } else {
                (adView.iconView as ImageView).setImageResource(DrawableRes.ad_placeholder)
            }
            // When the ad has no media content, the media view keeps whatever its layout sets, and
            // no scale type is applied.
            if (null != unifiedNativeAd.mediaContent) {
                adView.mediaView?.mediaContent = unifiedNativeAd.mediaContent
                adView.mediaView?.imageScaleType = ImageView.ScaleType.CENTER_CROP
            }

            // The call-to-action view is registered after the other assets but still before
            // setNativeAd, so it is bound together with them.
            adView.callToActionView = adView.findViewById(IdRes.ad_call_to_action)

            //将提供的NativeAd分配给NativeAdView
            adView.setNativeAd(unifiedNativeAd)
            //进行广告视图的添加
            relativeLayout.removeAllViews()
            // The container is emptied first, so a repeated call replaces the earlier ad view
            // instead of stacking a second one.
            relativeLayout.addView(adView)
            relativeLayout.visibility = View.VISIBLE

            // This event is recorded only after the ad view is attached and visible.
            AdEventTracker.getInstance(activity).trackEvent("退出广告展示成功","退出广告展示成功")
        } ?: run {
            // Being GONE rather than INVISIBLE, an empty container takes no space in the layout.
            relativeLayout.visibility = View.GONE
        }
    }

    /**
     * 添加Admob全屏原生广告-导出界面
     */
    fun addAdmobFullScreenExportActivity(context: Context, adContainer: RelativeLayout) {
        // The export ad uses an ImageView for its main picture rather than a MediaView.
        val unifiedNativeAd = AdmobAdvancedNAdForExporting.getInstance().nativeAppInstallAd
        unifiedNativeAd?.let {
            val admobPlacementId = AdmobAdvancedNAdForExporting.getInstance().mPlacementId
            val inflater = LayoutInflater.from(context)
            //广告的父布局
            val adView =
                inflater.inflate(LayoutIds.ad_native_export, null) as NativeAdView
            adView.apply {
                headlineView = findViewById(IdRes.ad_headline)
                bodyView = findViewById(IdRes.ad_body)
                iconView = findViewById(IdRes.ad_icon)
                // The ImageView receives the first image of the ad, or the placeholder drawable
                // when the ad has no images.
                imageView = findViewById(IdRes.ad_image)

            }
            //设置加载的广告媒体视图
            if (!unifiedNativeAd.images.isNullOrEmpty()) {
                (adView.imageView as ImageView).setImageDrawable(unifiedNativeAd.images[0].drawable)
            } else {
                (adView.imageView as ImageView).setImageResource(DrawableRes.ad_placeholder)
            }
            (adView.headlineView as TextView).text =
                AdUtil.showAdNameTitle(context, "" + unifiedNativeAd.headline, "admob", admobPlacementId)

            (adView.bodyView as TextView).text = unifiedNativeAd.body

            // The icon falls back to the same placeholder drawable that the exit ad uses.
            if (unifiedNativeAd.icon != null) {
                (adView.iconView as ImageView).setImageDrawable(unifiedNativeAd.icon?.drawable)
            } else {
                (adView.iconView as ImageView).setImageResource(DrawableRes.ad_placeholder)
            }

            adView.callToActionView = adView.findViewById(IdRes.ad_call_to_action)
            //设置要使用的NativeAd
            adView.setNativeAd(unifiedNativeAd)
            //进行广告视图的添加
            adContainer.removeAllViews()
            // The container is cleared just above, so only the newest ad view stays attached.
            adContainer.addView(adView)
            adContainer.visibility = View.VISIBLE

        } ?: run {
            // With no cached export ad, the container is hidden rather than left showing an older
            // ad.
            adContainer.visibility = View.GONE
        }

    }

    /**
     * 添加Admob我的工作室原生广告
     */
    fun addAdmobMyStudioActivity(context: Context, adContainer: RelativeLayout) {
        // The My Studio layout binds only the headline, body, icon and call to action, with no
        // media or image view.
        val unifiedNativeAd = AdmobAdvancedNAdForMyStudio.getInstance().nativeAppInstallAd
        unifiedNativeAd?.let {
            val admobPlacementId = AdmobAdvancedNAdForMyStudio.getInstance().mPlacementId
            val inflater = LayoutInflater.from(context)
            //广告的父布局
            val adView =
                inflater.inflate(LayoutIds.ad_native_my_studio, null) as NativeAdView
            adView.apply {
                headlineView = findViewById(IdRes.ad_headline)
                bodyView = findViewById(IdRes.ad_body)
                iconView = findViewById(IdRes.ad_icon)

            }

            (adView.headlineView as TextView).text =
                AdUtil.showAdNameTitle(context, "" + unifiedNativeAd.headline, "admob", admobPlacementId)

            (adView.bodyView as TextView).text = unifiedNativeAd.body

            if (unifiedNativeAd.icon != null) {
                (adView.iconView as ImageView).setImageDrawable(unifiedNativeAd.icon?.drawable)
            } else {
                (adView.iconView as ImageView).setImageResource(DrawableRes.ad_placeholder)
            }

            adView.callToActionView = adView.findViewById(IdRes.ad_call_to_action)

            //设置要使用的NativeAd
            adView.setNativeAd(unifiedNativeAd)
            //进行广告视图的添加
            adContainer.removeAllViews()
            adContainer.addView(adView)
            adContainer.visibility = View.VISIBLE
        } ?: run {
            adContainer.visibility = View.GONE
        }
    }

    /**
     * 给退出界面添加原生广告
     *
     * @return 始终返回false
     */
    fun addNAdsForExit(activity: Activity?, adContainer: RelativeLayout): Boolean {
        // When the singleton is not loaded, the container is left exactly as it was, neither
        // filled nor hidden.
        if (AdmobAdvancedNAdForExit.getInstance().isLoaded) {
            AdEventTracker.getInstance(activity).trackEvent("退出广告展示成功","退出广告展示成功")
            // Even after isLoaded passes, a null cached ad still leads to the container being
            // hidden.
            addAdmobNativeAdsForExit(activity, adContainer)
        }
        // Callers get false on every path, whether or not an ad was shown.
        return false
    }

}
