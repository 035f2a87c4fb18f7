/*
 * Keeps the signed-in account across launches. login asks OAuth.authenticateAccount for an
 * anonymous account, writes its JSON reply (or an empty string) under one preferences key, and
 * every later read rebuilds a Models.Account from that string. getDefaultAccount and
 * reAuthenticateAccount both go through login. logout clears the token through Service and removes
 * the key, so after it getCurrentAccount returns null.
 */
package com.galteren.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galteren.data.models.ModelHelper;
import com.galteren.data.models.Models;
import com.galteren.server.OAuth;
import com.galteren.server.Service;
import com.galteren.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account. The account JSON of the last login is kept in SharedPreferences (empty
 * when the server sent none, which stands for the default account); the OAuth token is kept by
 * Service.
 */
public class AccountAccess {

	private static final String PREFS_NAME = "ECAccount";
	private static final String ACCOUNT = "account";

	/**
	 * Null when nobody is logged in.
	 */
	public static Models.Account getCurrentAccount( Context context ) {
		String json = prefs( context ).getString( ACCOUNT, null );
		try {
			if ( json == null ) {
				return null;
			}
			return json.length() == 0 ? ModelHelper.buildDefaultAccount()
					: ModelHelper.buildAccount( new JSONObject( json ) );
		} catch ( JSONException e ) {
			// A stored string that fails to parse yields null, the same as being logged out, but
			// it stays stored until the next login or logout.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The current account while its token is stored; otherwise logs in anonymously as this
	 * installation. Null when the login fails.
	 */
	public static Models.Account getDefaultAccount( Context context, String oAuthKey, String oAuthSecret,
			String partnerId ) {
		Models.Account account = getCurrentAccount( context );
		// Both parts are needed: an account without its token, or a token without an account,
		// leads to a fresh login.
		if ( account != null && Service.isAccessTokenExists( context ) ) {
			return account;
		}
		return login( context, oAuthKey, oAuthSecret, partnerId );
	}

	/**
	 * Logs in again after the token was refused. No password is stored, so this is the anonymous
	 * login again. Null when it fails.
	 */
	public static Models.Account reAuthenticateAccount( Context context, String consumerKey,
			String consumerSecret ) {
		return login( context, consumerKey, consumerSecret, String.valueOf( Config.getPartnerId( context ) ) );
	}

	/**
	 * Forgets the token and the account. Nothing else is kept for a user, so clearing user data
	 * adds nothing.
	 */
	public static void logout( Context context, boolean clearUserData ) {
		Service.storeToken( context, null, null );
		prefs( context ).edit().remove( ACCOUNT ).commit();
	}

	private static Models.Account login( Context context, String key, String secret, String partnerId ) {
		try {
			JSONObject json = OAuth.authenticateAccount( context, null, null, true, key, secret, partnerId );
			// commit writes before returning, so the re-read below sees this value. Returning
			// through getCurrentAccount builds the account exactly as later reads will.
			prefs( context ).edit().putString( ACCOUNT, json == null ? "" : json.toString() ).commit();
			return getCurrentAccount( context );
		} catch ( Exception e ) {
			// A failed request stores nothing, so the previously stored account is left as it was.
			e.printStackTrace();
			return null;
		}
	}

	private static SharedPreferences prefs( Context context ) {
		return context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
	}
}
