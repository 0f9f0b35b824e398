/*
 * Supplies a new RuntimeValues with no dependencies; it is cached, so AdLoader and the cache
 * policy share one object.
 */
package com.vungle.warren;

class ClockProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    ClockProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public RuntimeValues create() {
        return new RuntimeValues();
    }
}
