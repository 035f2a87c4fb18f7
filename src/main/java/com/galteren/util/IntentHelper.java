/*
 * Builds explicit Intents that carry the sending class name plus optional id, type id, string or
 * action extras, and reads those extras back. Every builder starts from getIntentForClass. The
 * logout pair marks an intent with a private action and later checks for it.
 */
package com.galteren.util;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {

	private static final String ACTION_LOGOUT = "logout";
	private static final String SOURCE_CLASSNAME_KEY = "SourceClassName";
	public static final String ID_KEY = "id";
	public static final String TYPE_ID_KEY = "type_id";
	public static final String EXTRA_STRING = "extra_string";

	public static Intent getIntentForClass(Context from, Class<?> toClass) {
		Intent intent = new Intent(from, toClass);
		// Records the runtime class of the sending Context under a private key.
		intent.putExtra(SOURCE_CLASSNAME_KEY, from.getClass().getName());
		return intent;
	}
	
	public static Intent getActionIntentForClass(Context from, Class<?> toClass, String action) {
		Intent intent = getIntentForClass(from, toClass);
		intent.setAction(action);
		return intent;
	}
	
	public static Intent getActionIntentForClass(Context from, Class<?> toClass, int actionStringId) {
		// Resolves the string resource first, so an unknown id throws Resources.NotFoundException.
		return getActionIntentForClass(from, toClass, from.getString(actionStringId));
	}

	public static Intent getIntentForClassWithId(Context from, Class<?> toClass, int id) {
		Intent intent = getIntentForClass(from, toClass);
		intent.putExtra(ID_KEY, id);
		return intent;
	}

	public static Intent getIntentForClassWithId(Context from, Class<?> toClass, int id, int typeId) {
		Intent intent = getIntentForClass(from, toClass);
		intent.putExtra(ID_KEY, id);
		intent.putExtra(TYPE_ID_KEY, typeId);
		return intent;
	}
	
	/**
	 * Built on the single-id overload, so no type id is set here.
	 */
	public static Intent getIntentForClassWithId(Context from, Class<?> toClass, int id, String extraString) {
		Intent intent = getIntentForClassWithId(from, toClass, id);
		intent.putExtra(EXTRA_STRING, extraString);
		return intent;
	}

	public static int getIdFromIntent(Intent intent) {
		// Returns 0 when the extra is absent, so callers cannot tell a missing id from id 0.
		return intent.getIntExtra(ID_KEY, 0);
	}

	public static int getTypeIdFromIntent(Intent intent) {
		return intent.getIntExtra(TYPE_ID_KEY, 0);
	}

	public static String getExtraStringFromIntent(Intent intent) {
		// Null when the extra is absent.
		return intent.getStringExtra(EXTRA_STRING);
	}
	
	public static Intent getLogoutIntent(Class<?> mainClass, Context from) {
		Intent logoutIntent =  getActionIntentForClass(from, mainClass, ACTION_LOGOUT);
		// With CLEAR_TOP, if mainClass's activity is already in the task, the activities above it
		// are finished and it receives this intent, where isLogout can detect it.
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return logoutIntent;
	}
	
	public static boolean isLogout(Intent intent) {
		// Comparing from the constant side makes a null action return false.
		return ACTION_LOGOUT.equals(intent.getAction());
	}
}
