/*
 * Answers Logger queries by forwarding to Vungle's static valid-placement list and initialization
 * flag, and keeps no state of its own.
 */
package com.vungle.warren;

import java.util.Collection;

class PlacementSource implements Logger {
    PlacementSource() {
    }

    @Override
    public Collection getValidPlacements() {
        return Vungle.getValidPlacements();
    }

    @Override
    public boolean isInitialized() {
        return Vungle.isInitialized();
    }
}
