/*
 * Builds the DownloaderCache as a CleverCache whose storage and policy both share its one
 * CacheManager.
 */
package com.vungle.warren;

import com.vungle.warren.downloader.CleverCache;
import com.vungle.warren.downloader.CleverCacheStorage;

import java.util.concurrent.TimeUnit;

import persistence.CacheManager;

class DownloaderProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    DownloaderProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    Object create() {
        CacheManager cacheManager = (CacheManager) this.serviceLocator.getDependency(CacheManager.class);
        // The storage is named clever_cache, the policy also takes RuntimeValues and 0.1f, and the
        // last argument is 90 days in milliseconds: 90 × 86,400,000 = 7,776,000,000.
        return new CleverCache(cacheManager, new CleverCacheStorage(cacheManager, "clever_cache"), new CachePolicy(cacheManager, (RuntimeValues) this.serviceLocator.getDependency(RuntimeValues.class), 0.1f), TimeUnit.DAYS.toMillis(90));
    }
}
