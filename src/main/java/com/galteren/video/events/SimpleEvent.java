/*
 * A plain Event with a fixed type and a changeable source; the source stays null until setSource
 * is called, as dispatchEvent does.
 */
package com.galteren.video.events;

/**
 * An event of the given type; the dispatcher sets its source when it sends it.
 */
public class SimpleEvent implements Event {
	private String type;
	private Object source;

	public SimpleEvent(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public Object getSource() {
		return source;
	}

	@Override
	public void setSource(Object source) {
		this.source = source;
	}
}
