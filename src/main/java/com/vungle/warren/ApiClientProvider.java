/*
 * Builds the single VungleApiClient from the application context, CacheManager, Repository,
 * OMInjector and Platform. Repository is resolved before Platform, so when Platform's provider
 * asks for Repository it gets the cached instance and both share one object.
 */
package com.vungle.warren;

import omsdk.OMInjector;
import persistence.CacheManager;
import persistence.Repository;
import platform.Platform;

class ApiClientProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    ApiClientProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public VungleApiClient create() {
        return new VungleApiClient(this.serviceLocator.appContext, (CacheManager) this.serviceLocator.getDependency(CacheManager.class), (Repository) this.serviceLocator.getDependency(Repository.class), (OMInjector) this.serviceLocator.getDependency(OMInjector.class), (Platform) this.serviceLocator.getDependency(Platform.class));
    }
}
