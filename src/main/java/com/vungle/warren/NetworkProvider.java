/*
 * Builds the single Repository from the application context, the StorageLayout, and both the IO
 * and UI executors. Executors is resolved first; StorageLayout then pulls in CacheManager and
 * FilePreferences if they are not yet cached.
 */
package com.vungle.warren;

import com.vungle.warren.utility.Executors;

import persistence.Repository;
import persistence.StorageLayout;

class NetworkProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    NetworkProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public Repository create() {
        Executors utility = (Executors) this.serviceLocator.getDependency(Executors.class);
        return new Repository(this.serviceLocator.appContext, (StorageLayout) this.serviceLocator.getDependency(StorageLayout.class), utility.getIOExecutor(), utility.getUIExecutor());
    }
}
