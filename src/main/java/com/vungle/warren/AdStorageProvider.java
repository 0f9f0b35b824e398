/*
 * Creates the single CacheManager from the application context and FilePreferences; StorageLayout,
 * the downloader cache, the API client and the log manager all request this instance directly.
 */
package com.vungle.warren;

import persistence.CacheManager;
import persistence.FilePreferences;

class AdStorageProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    AdStorageProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public CacheManager create() {
        return new CacheManager(this.serviceLocator.appContext, (FilePreferences) this.serviceLocator.getDependency(FilePreferences.class));
    }
}
