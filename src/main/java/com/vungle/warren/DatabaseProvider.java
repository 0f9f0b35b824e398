/*
 * Builds the LogManager from the application context, CacheManager, VungleApiClient, the logger
 * executor and FilePreferences. Its create returns Object, but the locator stores the result under
 * the LogManager key, and the JobCreator's provider casts it to that type.
 */
package com.vungle.warren;

import com.vungle.warren.utility.Executors;

import log.LogManager;
import persistence.CacheManager;
import persistence.FilePreferences;

class DatabaseProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    DatabaseProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    Object create() {
        // Only the logger executor of the shared Executors is passed on.
        Executors utility = (Executors) this.serviceLocator.getDependency(Executors.class);
        return new LogManager(this.serviceLocator.appContext, (CacheManager) this.serviceLocator.getDependency(CacheManager.class), (VungleApiClient) this.serviceLocator.getDependency(VungleApiClient.class), utility.getLoggerExecutor(), (FilePreferences) this.serviceLocator.getDependency(FilePreferences.class));
    }
}
