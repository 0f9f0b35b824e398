/*
 * Returns the static placementSource instead of building an object, so every locator, even one
 * made after clearInstance, shares it.
 */
package com.vungle.warren;

class PlacementSourceProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    PlacementSourceProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public Logger create() {
        return ServiceLocator.placementSource;
    }
}
