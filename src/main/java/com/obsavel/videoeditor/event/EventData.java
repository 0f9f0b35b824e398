/*
 * EventBus.post never calls handle itself; listeners receive the data through execute.
 */
package com.obsavel.videoeditor.event;

/**
 * An event posted on EventBus; it carries its own handling.
 */
public interface EventData {
    void handle();
}
