/*
 * Robolectric shadow that replaces one static method of a platform class outside the public SDK,
 * so that launching an activity gets a fixed answer from it instead of a package-manager call.
 */
package com.norvarex;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets the launcher's tabs (activities embedded through LocalActivityManager) start under Robolectric: when
 * ActivityThread launches one it asks whether the intent is an SDK-sandbox activity, a package-manager call
 * Robolectric does not answer. None of the app's activities is one. Use with @Config(shadows = ...).
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class EmbeddedActivities {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent gets false and no argument is read, so each launch takes the ordinary
		// activity path.
		return false;
	}
}
