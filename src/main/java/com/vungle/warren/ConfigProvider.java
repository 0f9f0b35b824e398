/*
 * Creates the ConfigManager from the Repository and the connectivity monitor for the application
 * context. It is cached as a singleton, so AdLoader receives the same instance on every request.
 */
package com.vungle.warren;

import com.vungle.warren.utility.ConnectivityMonitor;

import persistence.Repository;

class ConfigProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    ConfigProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public ConfigManager create() {
        return new ConfigManager((Repository) this.serviceLocator.getDependency(Repository.class), ConnectivityMonitor.getInstance(this.serviceLocator.appContext));
    }
}
