/*
 * Maps event type strings to listener lists guarded by the instance lock. addListener,
 * removeListener, hasListener and dispose change or read that map. dispatchEvent stamps the
 * event's source with this dispatcher, then calls the type's listeners outside the lock.
 */
package com.galteren.video.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners by event type and calls those of an event's type, in the order they were added.
 */
public class EventDispatcher implements Dispatcher {
	/**
	 * A type's list is created on its first add and is never removed by removeListener, so a type
	 * whose listeners are all removed keeps an empty list until dispose.
	 */
	private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

	public EventDispatcher() {
	}

	@Override
	public synchronized void addListener(String type, EventListener listener) {
		List<EventListener> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(type, list);
		}
		// Adding the same listener twice for one type is ignored, as judged by equals, so it is
		// called once per dispatch.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	@Override
	public synchronized void removeListener(String type, EventListener listener) {
		List<EventListener> list = listeners.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	@Override
	public synchronized boolean hasListener(String type, EventListener listener) {
		List<EventListener> list = listeners.get(type);
		return list != null && list.contains(listener);
	}

	@Override
	public void dispatchEvent(Event event) {
		event.setSource(this);
		List<EventListener> list;
		synchronized (this) {
			list = listeners.get(event.getType());
			// a copy, so a listener may add or remove listeners while it is called
			list = list == null ? null : new ArrayList<EventListener>(list);
		}
		if (list != null) {
			for (EventListener listener : list) {
				listener.onEvent(event);
			}
		}
	}

	public synchronized void dispose() {
		listeners.clear();
	}
}
