/*
 * Builds the OMInjector for the locator from its stored application context; the locator caches
 * it, so every consumer shares one injector.
 */
package com.vungle.warren;

import omsdk.OMInjector;

class AdCacheProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    AdCacheProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public OMInjector create() {
        return new OMInjector(this.serviceLocator.appContext);
    }
}
