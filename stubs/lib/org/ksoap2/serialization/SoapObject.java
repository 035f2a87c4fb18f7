package org.ksoap2.serialization;

import java.util.ArrayList;

/** Stand-in for ksoap2's SoapObject: a named element with properties kept in order. */
public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** The index-th property; throws when there is none. */
	public Object getProperty(int index) {
		return values.get(index);
	}
}
