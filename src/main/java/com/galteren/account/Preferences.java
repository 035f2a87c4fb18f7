/*
 * Wraps one private SharedPreferences file that holds the learner's language, transcript switches
 * and role-play state. Each getter supplies its default when the key was never written. Every
 * setter uses commit, so the value is on disk when it returns and other Preferences objects on the
 * same file read it at once.
 */
package com.galteren.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galteren.audio.Defaults;

/**
 * The learner's settings for the library, kept in their own SharedPreferences file.
 */
public class Preferences {

	private static final String PREFS_NAME = "ECPreferences";
	private static final String LANGUAGE = "language";
	private static final String USER_LOGGED_IN = "userLoggedIn";
	private static final String ENGLISH_TRANSCRIPT = "englishTranscript";
	private static final String LOCAL_TRANSCRIPT = "localTranscript";
	private static final String CHARACTER_ID = "characterId";
	private static final String ROLE_PLAY = "rolePlay";
	private static final String HIDDEN_CHALLENGE = "hiddenChallenge";

	private final SharedPreferences prefs;

	public Preferences( Context context ) {
		prefs = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
	}

	/**
	 * Never null; English until a language is set.
	 */
	public String getLanguage() {
		return prefs.getString( LANGUAGE, "en" );
	}

	public void setLanguage( String language ) {
		prefs.edit().putString( LANGUAGE, language ).commit();
	}

	public String getSiteLanguage() {
		// Same value as getLanguage; there is no separate key for the site language.
		return getLanguage();
	}

	/**
	 * True only after an email/password login; the anonymous visitor login of this library does
	 * not count.
	 */
	public boolean isUserLoggedIn() {
		return prefs.getBoolean( USER_LOGGED_IN, false );
	}

	public boolean isEnglishTranscriptEnabled() {
		// Until setEnglishTranscript is called, the value comes from Defaults.transcript, so
		// changing that default changes it for learners who never toggled it.
		return prefs.getBoolean( ENGLISH_TRANSCRIPT, Defaults.transcript );
	}

	public void setEnglishTranscript( boolean enabled ) {
		prefs.edit().putBoolean( ENGLISH_TRANSCRIPT, enabled ).commit();
	}

	public boolean isLocalTranscriptEnabled() {
		// Falls back to Defaults.translation in the same way until set.
		return prefs.getBoolean( LOCAL_TRANSCRIPT, Defaults.translation );
	}

	public void setLocalTranscript( boolean enabled ) {
		prefs.edit().putBoolean( LOCAL_TRANSCRIPT, enabled ).commit();
	}

	/**
	 * The role-play character, or -1 for none.
	 */
	public int getCharacterId() {
		return prefs.getInt( CHARACTER_ID, -1 );
	}

	public boolean isRolePlay() {
		// Role-play and the hidden challenge both default to off.
		return prefs.getBoolean( ROLE_PLAY, false );
	}

	public void setIsRolePlay( boolean rolePlay ) {
		prefs.edit().putBoolean( ROLE_PLAY, rolePlay ).commit();
	}

	public boolean isHiddenChallenge() {
		return prefs.getBoolean( HIDDEN_CHALLENGE, false );
	}
}
