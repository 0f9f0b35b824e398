/*
 * Builds the Downloader as an AssetDownloader over the registered DownloaderCache, with its
 * default timeout, the connectivity monitor, the downloader executor for work and the UI executor.
 * Executors is looked up twice, but as a singleton both lookups return one object.
 */
package com.vungle.warren;

import com.vungle.warren.downloader.AssetDownloader;
import com.vungle.warren.downloader.Downloader;
import com.vungle.warren.downloader.DownloaderCache;
import com.vungle.warren.utility.ConnectivityMonitor;
import com.vungle.warren.utility.Executors;

class DownloadManagerProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    DownloadManagerProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public Downloader create() {
        // DownloaderCache resolves to the CleverCache from DownloaderProvider, so the downloader
        // works on the same CacheManager that StorageLayout uses.
        return new AssetDownloader((DownloaderCache) this.serviceLocator.getDependency(DownloaderCache.class), AssetDownloader.DEFAULT_TIMEOUT, ConnectivityMonitor.getInstance(this.serviceLocator.appContext), ((Executors) this.serviceLocator.getDependency(Executors.class)).getDownloaderExecutor(), ((Executors) this.serviceLocator.getDependency(Executors.class)).getUIExecutor());
    }
}
