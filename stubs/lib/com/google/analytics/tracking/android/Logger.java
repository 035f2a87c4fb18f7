package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v3's logger: writes to the Android log.
 */
public class Logger {

	public void info( String message ) {
		Log.i( "GoogleAnalytics", message );
	}
}
