/*
 * Builds the Platform as an AndroidPlatform from the application context, the Repository, the
 * platform executor and a TimeoutProvider, all resolved through the locator.
 */
package com.vungle.warren;

import com.vungle.warren.utility.Executors;
import com.vungle.warren.utility.TimeoutProvider;

import persistence.Repository;
import platform.AndroidPlatform;
import platform.Platform;

class AdServiceProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    AdServiceProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public Platform create() {
        // Executors is kept in a local because only its platform executor is passed on; it is the
        // cached SDKExecutors singleton.
        Executors utility = (Executors) this.serviceLocator.getDependency(Executors.class);
        return new AndroidPlatform(this.serviceLocator.appContext, (Repository) this.serviceLocator.getDependency(Repository.class), utility.getPlatformExecutor(), (TimeoutProvider) this.serviceLocator.getDependency(TimeoutProvider.class));
    }
}
