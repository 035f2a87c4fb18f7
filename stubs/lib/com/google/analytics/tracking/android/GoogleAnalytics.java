package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's entry point: one tracker per tracking id, made on first use.
 * Nothing is sent anywhere.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance( Context context ) {
		if ( instance == null ) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public synchronized Tracker getTracker( String trackingId ) {
		Tracker tracker = trackers.get( trackingId );
		if ( tracker == null ) {
			tracker = new Tracker( trackingId );
			trackers.put( trackingId, tracker );
		}
		return tracker;
	}

	public synchronized void closeTracker( String trackingId ) {
		trackers.remove( trackingId );
	}
}
