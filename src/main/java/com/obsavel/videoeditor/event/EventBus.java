/*
 * A single process-wide instance maps each event id to an ordered list of distinct listeners.
 * register and unregister change that map while holding the instance lock. post hands the given
 * data to every listener of the id, and an id nobody registered is simply a no-op.
 */
package com.obsavel.videoeditor.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Int-keyed event bus: listeners register under an event id and get each event posted there.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(int id, EventListener listener) {
        List<EventListener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        // Registering the same listener twice under one id still delivers each event to it once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(Integer id, EventListener listener) {
        List<EventListener> list = listeners.get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(int id, EventData eventData) {
        List<EventListener> list;
        synchronized (this) {
            // The copy is taken under the lock, and the listeners are then called outside it. A
            // listener may therefore register or unregister during delivery without breaking the
            // loop, and such a change applies from the next post.
            list = listeners.containsKey(id) ? new ArrayList<>(listeners.get(id)) : new ArrayList<EventListener>();
        }
        for (EventListener listener : list) {
            listener.execute(eventData);
        }
    }
}
