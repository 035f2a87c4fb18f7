/*
 * Callback contract for receiving events handed to a listener.
 */
package com.galteren.video.events;

public interface EventListener {
    public void onEvent(Event event);
}
