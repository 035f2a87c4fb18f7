package cn.sharesdk.framework;

import android.content.SharedPreferences;

/** Stand-in for ShareSDK's store of a platform's signed-in user. */
public class PlatformDb {
	final SharedPreferences prefs;

	PlatformDb(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getUserId() {
		return prefs.getString("userId", "");
	}

	public String getUserName() {
		return prefs.getString("userName", "");
	}

	public String getUserIcon() {
		return prefs.getString("userIcon", "");
	}
}
