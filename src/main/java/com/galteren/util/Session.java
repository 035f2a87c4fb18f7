/*
 * Restores the three preroll counters from shared preferences when the last save is under 30
 * minutes old, else starts them at zero. Every lookup and every setter saves all three with a
 * fresh lastUsed time, so each use extends the session.
 */
package com.galteren.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How many prerolls each player mode has shown in this session. The counts are saved, so they
 * outlive the player; a session ends after half an hour in which no player was started.
 */
public class Session {

	private static final String PREFS_NAME = "ECSession";
	private static final String LAST_USED = "lastUsed";
	private static final String WATCH = "watch";
	private static final String LEARN = "learn";
	private static final String SPEAK = "speak";
	private static final long TIMEOUT = 30 * 60 * 1000L;

	private int watchCounter;
	private int learnCounter;
	private int speakCounter;

	public static Session getCurrentSession( Context context ) {
		SharedPreferences prefs = prefs( context );
		Session session = new Session();
		// With nothing saved, lastUsed reads as 0, so the counters start at zero; a gap of 29
		// minutes keeps them, one of 31 resets them.
		if ( System.currentTimeMillis() - prefs.getLong( LAST_USED, 0 ) < TIMEOUT ) {
			session.watchCounter = prefs.getInt( WATCH, 0 );
			session.learnCounter = prefs.getInt( LEARN, 0 );
			session.speakCounter = prefs.getInt( SPEAK, 0 );
		}
		// Saving at once stores the zeros of a new session and stamps its start.
		session.save( context );
		return session;
	}

	public int getWatchCounter() {
		return watchCounter;
	}

	public void setWatchCounter( Context context, int count ) {
		watchCounter = count;
		save( context );
	}

	public int getLearnCounter() {
		return learnCounter;
	}

	public void setLearnCounter( Context context, int count ) {
		learnCounter = count;
		save( context );
	}

	public int getSpeakCounter() {
		return speakCounter;
	}

	public void setSpeakCounter( Context context, int count ) {
		speakCounter = count;
		save( context );
	}

	private void save( Context context ) {
		// commit writes before returning, so a new Session made right after sees these values.
		prefs( context ).edit().putInt( WATCH, watchCounter ).putInt( LEARN, learnCounter )
				.putInt( SPEAK, speakCounter ).putLong( LAST_USED, System.currentTimeMillis() ).commit();
	}

	private static SharedPreferences prefs( Context context ) {
		return context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
	}
}
