/*
 * Holds one flag, fixed in the constructor and afterwards only read through isHidden; no setter
 * exists.
 */
package com.obsavel.videoeditor.event;

/**
 * Posted on EventBus when the purchase state changes: hidden is true once the user is a subscriber.
 */
public class HiddenButtonEventData {
    private final boolean hidden;

    public HiddenButtonEventData(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
