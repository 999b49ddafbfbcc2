// Stand-in for Baidu speech's EventManager (not served): one event channel (e.g. "wp" wake-up);
// "<channel>.start" starts listening, "<channel>.stop" stops it and reports "<channel>.exit".
package com.baidu.speech;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    private final String channel;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean listening;

    EventManager(String channel) {
        this.channel = channel;
    }

    public void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only "<channel>.start" and "<channel>.stop" have any effect in this stub: params, data,
     * offset, length and all other event names are ignored, and a stop while not listening sends
     * no exit event. The Baidu SDK instead passes the params to its speech engine.
     */
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ((channel + ".start").equals(name)) {
            listening = true;
        } else if ((channel + ".stop").equals(name) && listening) {
            listening = false;
            dispatch(channel + ".exit", "{}");
        }
    }

    String getChannel() {
        return channel;
    }

    boolean isListening() {
        return listening;
    }

    void dispatch(String name, String params) {
        for (EventListener listener : listeners) {
            listener.onEvent(name, params, null, 0, 0);
        }
    }
}
