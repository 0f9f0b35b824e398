/*
 * Supplies a new OMTracker.Factory, which needs no dependencies; it is cached as a singleton, so
 * each locator builds it once.
 */
package com.vungle.warren;

import omsdk.OMTracker;

class AdLoggerProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    AdLoggerProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public OMTracker.Factory create() {
        return new OMTracker.Factory();
    }
}
