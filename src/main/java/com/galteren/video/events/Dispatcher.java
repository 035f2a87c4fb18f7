/*
 * Contract for registering listeners under a string key and delivering events to them.
 */
package com.galteren.video.events;

public interface Dispatcher {
    void addListener(String key, EventListener listener);
    void removeListener(String key, EventListener listener);
    boolean hasListener(String key, EventListener listener);
    void dispatchEvent(Event event);
}
