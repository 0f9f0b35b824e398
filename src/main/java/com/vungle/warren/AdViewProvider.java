/*
 * Builds the JobRunner as a VungleJobRunner that runs jobs from the shared JobCreator on the job
 * executor, with a new ThreadPriorityHelper and the connectivity monitor.
 */
package com.vungle.warren;

import com.vungle.warren.utility.ConnectivityMonitor;
import com.vungle.warren.utility.Executors;

import tasks.JobCreator;
import tasks.JobRunner;
import threading.ThreadPriorityHelper;

class AdViewProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    AdViewProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public JobRunner create() {
        // The JobCreator argument is resolved first, so the first JobRunner request also builds
        // the whole AdLoader graph behind it.
        return new VungleJobRunner((JobCreator) this.serviceLocator.getDependency(JobCreator.class), ((Executors) this.serviceLocator.getDependency(Executors.class)).getJobExecutor(), new ThreadPriorityHelper(), ConnectivityMonitor.getInstance(this.serviceLocator.appContext));
    }
}
