package com.vungle.warren;

/**
 * Provides one Session object, shared through the cache by every AdLoader lookup.
 */
class SessionProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    SessionProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public Session create() {
        return new Session();
    }
}
