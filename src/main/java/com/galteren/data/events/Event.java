/*
 * Wraps the JSON of one queued event, which toString returns as text; the two fixed answers hold
 * for every instance.
 */
package com.galteren.data.events;

import org.json.JSONObject;

/**
 * One report-card event; its JSON is what gets uploaded. The queued events are all activity
 * events: they concern no single word, so they are no "known word" events and carry no word id.
 */
public class Event {

	private final JSONObject json;

	Event( JSONObject json ) {
		this.json = json;
	}

	public boolean isKnownTypeEvent() {
		return false;
	}

	public int getRefId() {
		return -1;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
