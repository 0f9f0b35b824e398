package com.vungle.warren;

import com.vungle.warren.utility.Executors;
import com.vungle.warren.utility.SDKExecutors;

/**
 * Supplies the SDK-wide executor set, which most other providers pull their threads from.
 */
class UtilityProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    UtilityProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public Executors create() {
        return new SDKExecutors();
    }
}
