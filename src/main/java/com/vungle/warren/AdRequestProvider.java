/*
 * Provides the StorageLayout as a CacheStorageLayout wrapping the shared CacheManager, so a first
 * request also builds CacheManager and FilePreferences if they are not cached.
 */
package com.vungle.warren;

import persistence.CacheManager;
import persistence.CacheStorageLayout;
import persistence.StorageLayout;

class AdRequestProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    AdRequestProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public StorageLayout create() {
        return new CacheStorageLayout((CacheManager) this.serviceLocator.getDependency(CacheManager.class));
    }
}
