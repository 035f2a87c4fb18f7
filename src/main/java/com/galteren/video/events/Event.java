/*
 * Contract for an event that carries a type string and a source object that can be replaced.
 */
package com.galteren.video.events;

public interface Event {
    public String getType();
    public Object getSource();
    public void setSource(Object source);
}
