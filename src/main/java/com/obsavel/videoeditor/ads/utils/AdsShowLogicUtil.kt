/*
 * Decides whether open and interstitial ads may show, using switch and cap fields plus counters
 * persisted through CacheManager. Each day check compares today's yyyyMMdd string with a stored
 * one and stores today when they differ, so the first call on a new day returns false and later
 * calls that day return true. The three interstitial checks share one date key and the shared
 * Interstitial_Count, while the open check has its own date key and count. No method in this
 * object raises Interstitial_Count, and open_ad_times rises only through saveOpenAdTimes.
 */
package com.obsavel.videoeditor.ads.utils

import android.content.Context

import cache.CacheManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AdsShowLogicUtil {
    /**
     * These switches and caps are plain mutable fields read on every check, so a change takes
     * effect on the next call.
     */
    @JvmField
    var adInterTime = 1//展示插屏广告开关0关闭，1打开
    @JvmField
    var adOpenTime = 1//展示开屏广告开关0关闭，1打开
    @JvmField
    var adInterTimeNumber = 6//展示插屏广告次数
    @JvmField
    var adOpenTimeNumber = 3//展示开屏广告次数

    fun isSameInterstitialDate(context: Context?): Boolean {
        // Locale.CHINA only fixes how the digits are formatted; the date uses the device's default
        // time zone, so the day boundary follows that zone.
        val srcDate = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val sStartTime = srcDate.format(Date())
        val dateString = CacheManager.getCachePath(context, "Interstitial_Count_By_Day", "")

        if (sStartTime != dateString) {
            CacheManager.saveCache(context, "Interstitial_Count_By_Day", sStartTime)
            return false
        }
        return true
    }

    fun isSameOpenDate(context: Context?): Boolean {
        val srcDate = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val sStartTime = srcDate.format(Date())
        val dateString = CacheManager.getCachePath(context, "open_date", "")

        if (sStartTime != dateString) {
            CacheManager.saveCache(context, "open_date", sStartTime)
            return false
        }
        return true
    }

    /**
     * 是否可以展示开屏广告
     * @return true 是  false 否
     */
    fun isShowOpenAd(context: Context?): Boolean {
        //如果开关关闭了，则不显示
        if (adOpenTime == 0) return false
        //adOpenTimeNumber次内出现开屏广告
        val openTimes = CacheManager.getInt(context, "open_ad_times")
        // With adOpenTimeNumber at 3, stored counts 0 to 2 allow the ad and 3 blocks it until the
        // date changes.
        val sameDate = isSameOpenDate(context)
        // On a new day the count resets to 0. This method never increments; saveOpenAdTimes does
        // that.
        if (openTimes < adOpenTimeNumber || !sameDate) {
            if (!sameDate) {
                CacheManager.putInt(context, "open_ad_times", 0)
            }
            return true
        }
        return false
    }


    /**
     * 是否可以展示保存完成插屏广告
     * 1、根据开关开启关闭
     * 2、第一次保存不显示
     */
    fun isShowPhotoSaveInterstitialAll(context: Context?): Boolean {
        //入口关闭广告，则不显示
        if (adInterTime == 0) return false
        //单日跨天计数首次置0，覆盖保存和播放次数
        if (!isSameInterstitialDate(context)) {
            //如果不是同一天，则清空数据
            // 清空保存完成插屏广告计数，day重新记录
            CacheManager.putInt(context, "Interstitial_Count", 0)
            // The save and play counters are both cleared because all interstitial checks share
            // one date key, and whichever check runs first on a new day does the reset.
            CacheManager.putInt(context, "photo_media_save_times", 0)
            CacheManager.putInt(context, "play_times", 0)
        }
        //每日次数不超过adInterTimeNumber
        if (CacheManager.getInt(context, "Interstitial_Count") < adInterTimeNumber) {
            // The counter rises on each call under the cap, so from 0 the first call gives 1 and
            // returns false, the second gives 2 and returns true.
            val photoMedia = CacheManager.getInt(context, "photo_media_save_times") + 1
            CacheManager.putInt(context, "photo_media_save_times", photoMedia)
            if (photoMedia > 0 && photoMedia % 2 == 0) {
                return true
            }
        }
        return false
    }

    /**
     * 是否可以展示播放中插屏广告
     * 1、根据开关开启关闭
     * 2、第一次播放不显示
     */
    fun isShowPlayInterstitialAll(context: Context?): Boolean {
        //入口关闭广告，则不显示
        if (adInterTime == 0) return false
        //单日跨天计数首次置0，覆盖保存和播放次数
        if (!isSameInterstitialDate(context)) {
            //如果不是同一天，则清空数据
            // 清空播放广告计数 day重新记录
            CacheManager.putInt(context, "Interstitial_Count", 0)
            CacheManager.putInt(context, "play_times", 0)
            CacheManager.putInt(context, "photo_media_save_times", 0)
        }
        if (CacheManager.getInt(context, "Interstitial_Count") < adInterTimeNumber) {
            // Play counts 1, 3 and 5 return false, while 2, 4 and 6 return true; the counter stops
            // rising once Interstitial_Count reaches the cap.
            val playTimes = CacheManager.getInt(context, "play_times") + 1
            CacheManager.putInt(context, "play_times", playTimes)
            if (playTimes > 0 && playTimes % 2 == 0) {
                return true
            }
        }
        return false
    }

    /**
     * 是否可以展示保存进度插屏广告
     * 1、根据开关开启关闭
     */
    fun isShowVideoSaveInterstitialAll(context: Context?): Boolean {
        //入口关闭广告，则不显示
        if (adInterTime == 0) return false
        //单日跨天计数首次置0，覆盖保存和播放次数
        if (!isSameInterstitialDate(context)) {
            //如果不是同一天，则清空数据
            // 清空保存完成插屏广告计数 day重新记录
            CacheManager.putInt(context, "Interstitial_Count", 0)
            CacheManager.putInt(context, "photo_media_save_times", 0)
            CacheManager.putInt(context, "play_times", 0)
        }
        // No counter advances here, so every call under the cap returns true.
        return CacheManager.getInt(context, "Interstitial_Count") < adInterTimeNumber
    }

    /**
     * 保存打开APP广告次数
     */
    fun saveOpenAdTimes(context: Context?){
        // isShowOpenAd only reads this count and compares it against adOpenTimeNumber.
        val openCount = CacheManager.getInt(context, "open_ad_times") + 1
        CacheManager.putInt(context, "open_ad_times", openCount)
    }
}
