package com.testflightapp.lib;

import android.util.Log;

/**
 * Stand-in for the TestFlight SDK: checkpoints and log lines go to the Android log.
 */
public class TestFlight {

	public static void passCheckpoint( String checkpoint ) {
		Log.d( "TestFlight", "checkpoint: " + checkpoint );
	}

	public static void log( String message ) {
		Log.d( "TestFlight", message );
	}
}
