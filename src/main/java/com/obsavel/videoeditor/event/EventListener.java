/*
 * execute runs on the posting thread, outside EventBus's lock, once per post.
 */
package com.obsavel.videoeditor.event;

/**
 * Receives the events posted on EventBus under the ids it is registered for.
 */
public interface EventListener {
    void execute(EventData eventData);
}
