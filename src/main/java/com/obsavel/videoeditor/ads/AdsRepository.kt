/*
 * Calls initAd on five singleton ad handles in order on Dispatchers.IO, so loadAds must run inside
 * a coroutine and returns once the last initAd call returns.
 */
package com.obsavel.videoeditor.ads

import com.obsavel.videoeditor.ads.handle.ExitAdHandle
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle
import com.obsavel.videoeditor.ads.handle.HomeOpenAdHandle
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AdsRepository {

    /**
     * withContext keeps these calls off the caller's thread, and the last initAd's return value
     * becomes loadAds' result.
     */
    suspend fun loadAds() = withContext(Dispatchers.IO) {
        //加载插屏广告
        HomeInterstitialAdHandle.getInstance().initAd()
        ExportingAdHandle.getInstance().initAd()
        MyStudioAdHandle.getInstance().initAd()
        //加载开屏广告
        HomeOpenAdHandle.getInstance().initAd()
        ExitAdHandle.getInstance().initAd()
    }
}
