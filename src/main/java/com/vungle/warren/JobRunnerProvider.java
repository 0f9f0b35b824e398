/*
 * Builds a PresentationFactory as an AdvertisementPresentationFactory from the loader, placement
 * source, Repository, API client, JobRunner, OMTracker.Factory and the background executor. Each
 * request gets a new factory, while its collaborators remain the cached shared instances.
 */
package com.vungle.warren;

import com.vungle.warren.utility.Executors;

import omsdk.OMTracker;
import persistence.Repository;
import tasks.JobRunner;

class JobRunnerProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    JobRunnerProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    // A new instance is created for every request.
    @Override
    boolean isSingleton() {
        return false;
    }

    @Override
    public PresentationFactory create() {
        // Because this result is never stored in instances, hasInstance(PresentationFactory.class)
        // stays false.
        return new AdvertisementPresentationFactory((AdLoader) this.serviceLocator.getDependency(AdLoader.class), (Logger) this.serviceLocator.getDependency(Logger.class), (Repository) this.serviceLocator.getDependency(Repository.class), (VungleApiClient) this.serviceLocator.getDependency(VungleApiClient.class), (JobRunner) this.serviceLocator.getDependency(JobRunner.class), (OMTracker.Factory) this.serviceLocator.getDependency(OMTracker.Factory.class), ((Executors) this.serviceLocator.getDependency(Executors.class)).getBackgroundExecutor());
    }
}
