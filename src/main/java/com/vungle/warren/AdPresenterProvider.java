/*
 * Builds the JobCreator as a VungleJobCreator from storage, network, loader and logging
 * collaborators plus two static callbacks from ServiceLocator. It needs AdLoader, so the first
 * request here builds much of the dependency graph.
 */
package com.vungle.warren;

import analytics.JobAnalytics;
import log.LogManager;
import persistence.Repository;
import persistence.StorageLayout;
import tasks.JobCreator;
import tasks.VungleJobCreator;

class AdPresenterProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    AdPresenterProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public JobCreator create() {
        // JobAnalytics is built inline instead of through the locator, so each JobCreator gets its
        // own; the reconfigure callback and placement source are static and shared by every
        // locator.
        return new VungleJobCreator((Repository) this.serviceLocator.getDependency(Repository.class), (StorageLayout) this.serviceLocator.getDependency(StorageLayout.class), (VungleApiClient) this.serviceLocator.getDependency(VungleApiClient.class), new JobAnalytics((VungleApiClient) this.serviceLocator.getDependency(VungleApiClient.class), (Repository) this.serviceLocator.getDependency(Repository.class)), ServiceLocator.reconfigureCallback, (AdLoader) this.serviceLocator.getDependency(AdLoader.class), ServiceLocator.placementSource, (LogManager) this.serviceLocator.getDependency(LogManager.class));
    }
}
