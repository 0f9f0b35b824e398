/*
 * Supplies a SystemTimeoutProvider as the TimeoutProvider; Platform and ReportManager both request
 * it and share the cached instance.
 */
package com.vungle.warren;

import com.vungle.warren.utility.SystemTimeoutProvider;
import com.vungle.warren.utility.TimeoutProvider;

class PreferenceProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    PreferenceProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public TimeoutProvider create() {
        return new SystemTimeoutProvider();
    }
}
