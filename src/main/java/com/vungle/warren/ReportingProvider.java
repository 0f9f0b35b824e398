/*
 * Builds the ReportManager from the Repository, TimeoutProvider, JsonParser, Platform, Gson and
 * executors, all resolved through the locator and cached.
 */
package com.vungle.warren;

import com.google.gson.Gson;
import com.vungle.warren.utility.SDKExecutors;
import com.vungle.warren.utility.TimeoutProvider;

import parser.JsonParser;
import persistence.Repository;
import platform.Platform;

class ReportingProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    ReportingProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public ReportManager create() {
        // SDKExecutors is not a registered key, so findFactoryKey looks for a registered
        // supertype; Executors qualifies because UtilityProvider returns an SDKExecutors as one.
        return new ReportManager((Repository) this.serviceLocator.getDependency(Repository.class), (TimeoutProvider) this.serviceLocator.getDependency(TimeoutProvider.class), (JsonParser) this.serviceLocator.getDependency(JsonParser.class), (Platform) this.serviceLocator.getDependency(Platform.class), (Gson) this.serviceLocator.getDependency(Gson.class), (SDKExecutors) this.serviceLocator.getDependency(SDKExecutors.class));
    }
}
