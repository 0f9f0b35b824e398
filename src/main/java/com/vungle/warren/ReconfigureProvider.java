/*
 * Creates the TextureRender entry from the shared JobRunner, so a first request builds the
 * JobRunner and JobCreator graph if it is not cached.
 */
package com.vungle.warren;

import tasks.JobRunner;

class ReconfigureProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    ReconfigureProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public TextureRender create() {
        return new TextureRender((JobRunner) this.serviceLocator.getDependency(JobRunner.class));
    }
}
