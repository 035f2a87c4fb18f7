/*
 * Checks that a MessageReceiver built with a list of actions passes to its registered OnMyReceive
 * callback only broadcasts whose action is in that list, with their extras intact.
 */
package com.norvarex.broadCastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	@Test
	public void registeredListenerGetsOnlyItsActions() {
		Context ctx = RuntimeEnvironment.getApplication();
		final Intent[] got = new Intent[1];
		MessageReceiver receiver = new MessageReceiver(ctx, -1, new String[] { MessageReceiver.loginSuccees });
		receiver.register(new OnMyReceive() {
			public void onReceive(Intent intent) {
				got[0] = intent;
			}
		});
		ctx.sendBroadcast(new Intent(MessageReceiver.loginFailed));
		// Robolectric delivers broadcasts through the main looper. Idling it lets delivery run
		// before the null check; without it, the check would pass even if filtering were broken.
		ShadowLooper.idleMainLooper();
		assertNull(got[0]);
		ctx.sendBroadcast(new Intent(MessageReceiver.loginSuccees).putExtra("result", 7));
		ShadowLooper.idleMainLooper();
		// The extra 7 arrives unchanged, so the callback gets the broadcast intent itself, not a
		// bare notification.
		assertEquals(7, got[0].getIntExtra("result", 0));
	}
}
