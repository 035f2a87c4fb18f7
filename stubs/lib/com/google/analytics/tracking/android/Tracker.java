package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's tracker: keeps the fields set on it and logs each hit
 * instead of sending it.
 */
public class Tracker {

	private final String name;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void set( String key, String value ) {
		fields.put( key, value );
	}

	public void send( Map<String, String> hit ) {
		Map<String, String> all = new HashMap<String, String>( fields );
		if ( hit != null ) {
			all.putAll( hit );
		}
		Log.d( "GoogleAnalytics", name + " " + all );
	}
}
