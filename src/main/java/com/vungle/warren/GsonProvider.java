/*
 * Supplies one Gson with default settings; it is cached as a singleton and passed to
 * ReportManager.
 */
package com.vungle.warren;

import com.google.gson.Gson;

class GsonProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    GsonProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    Gson create() {
        return new Gson();
    }
}
