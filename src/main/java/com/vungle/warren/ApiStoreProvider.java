/*
 * Creates FilePreferences from the application context and the IO executor of the shared
 * Executors; CacheManager needs it, so it sits at the bottom of the storage chain.
 */
package com.vungle.warren;

import com.vungle.warren.utility.Executors;

import persistence.FilePreferences;

class ApiStoreProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    ApiStoreProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public FilePreferences create() {
        return new FilePreferences(this.serviceLocator.appContext, ((Executors) this.serviceLocator.getDependency(Executors.class)).getIOExecutor());
    }
}
