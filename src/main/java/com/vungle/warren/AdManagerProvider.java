/*
 * Assembles the AdLoader from ten collaborators, each fetched through getDependency, so any that
 * is not yet built is created first, recursively, and cached. The loader is cached too, so the job
 * creator and the presentation factory both receive this same instance.
 */
package com.vungle.warren;

import com.vungle.warren.downloader.Downloader;
import com.vungle.warren.utility.Executors;

import omsdk.OMInjector;
import persistence.CacheManager;
import persistence.Repository;

class AdManagerProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    AdManagerProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public AdLoader create() {
        // Logger resolves to the static placementSource and Executors to the single SDKExecutors,
        // so these are the same objects the other providers receive.
        return new AdLoader((Executors) this.serviceLocator.getDependency(Executors.class), (Repository) this.serviceLocator.getDependency(Repository.class), (VungleApiClient) this.serviceLocator.getDependency(VungleApiClient.class), (CacheManager) this.serviceLocator.getDependency(CacheManager.class), (Downloader) this.serviceLocator.getDependency(Downloader.class), (RuntimeValues) this.serviceLocator.getDependency(RuntimeValues.class), (Logger) this.serviceLocator.getDependency(Logger.class), (ConfigManager) this.serviceLocator.getDependency(ConfigManager.class), (Session) this.serviceLocator.getDependency(Session.class), (OMInjector) this.serviceLocator.getDependency(OMInjector.class));
    }
}
