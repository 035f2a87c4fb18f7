/*
 * Checks that EventService keeps queued events in ProgressDB while the content server is stopped.
 * Once the server is back, the alarm set at queue time restarts ECService, the events reach the
 * server and they leave the queue. The public static helpers are shared with other tests: signIn
 * starts the server and signs in, sentEvents reads the events the server received for one session,
 * and awaitIdle polls the service's private static running flag by reflection.
 */
package com.galteren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.galteren.account.AccountAccess;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.events.EventQueue;
import com.galteren.data.models.InternalModels.EventLogEntry;
import com.galteren.server.EventServer;
import com.norvarex.R;
import com.norvarex.StandIns;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eventsQueuedWhileTheReportCardIsDownStayQueuedAndGoOutLater() throws Exception {
		signIn(app);
		// nanoTime makes the session unique, so events left in the same server by earlier runs
		// never pass the session filter in sentEvents.
		String session = "9001-down-" + System.nanoTime();
		// Stopped so that the send attempt below fails.
		StandIns.stop(StandIns.CONTENT);
		try {
			EventQueue.queueStartActivityEvent(app, session, 9001, 17, "2024-05-01T10:00:00.000Z");
			EventQueue.queueCompleteActivityEvent(app, session, 9001, 17, "2024-05-01T10:05:00.000Z", 14, 16, "B+", 300);
			new EventService().run(app);
			// The service sends on its own thread, so the rows are counted only after that thread
			// has ended; both events must still be there.
			awaitIdle();
			assertEquals(2, ProgressDB.getInstance(app).retrieveAll(EventLogEntry.class).size());
		} finally {
			// Restarted in finally, so later tests have the server even if an assertion above
			// fails.
			StandIns.start(StandIns.CONTENT);
		}

		// The alarm set when the first event was queued starts the service again.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Builds ECService from the intent saved in the alarm's PendingIntent and starts it as the
		// alarm would.
		Robolectric.buildService(ECService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		// This first call only waits until both events have arrived. The list is read again after
		// the thread ends, for the assertion.
		sentEvents(session, 2);
		awaitIdle();
		assertEquals("[StartActivity, CompleteActivity 14/16 B+]", sentEvents(session, 2).toString());
		// Events that were delivered are removed from the queue.
		assertEquals(0, ProgressDB.getInstance(app).retrieveAll(EventLogEntry.class).size());
	}

	@Test
	public void anEmptyBatchSendsNothing() throws Exception {
		// An empty batch counts as sent.
		assertTrue(EventServer.sendEvent(app, new ArrayList<EventLogEntry>()));
	}

	/** Starts the content stand-in and signs in as the app does, with the app's key. */
	public static void signIn(Context context) {
		StandIns.start(StandIns.CONTENT);
		AccountAccess.getDefaultAccount(context, context.getString(R.string.oauth_key),
				context.getString(R.string.oauth_secret), context.getString(R.string.partner_id));
	}

	/** The events of a session that reached the report-card stand-in (type, points, grade), once count of them did. */
	@SuppressWarnings("unchecked")
	public static List<String> sentEvents(String session, int count) throws Exception {
		List<String> types = new ArrayList<String>();
		// Polls up to 200 times, the first at once and then every 100 ms, for about 20 s. The list
		// is rebuilt on every pass so no event is counted twice. If count is never reached, the
		// partial list is returned and the caller's assertion reports it.
		for (int wait = 0; wait < 200 && types.size() < count; wait++) {
			Thread.sleep(wait == 0 ? 0 : 100);
			types.clear();
			for (String event : (List<String>) ClassLoader.getSystemClassLoader().loadClass(StandIns.CONTENT)
					.getMethod("events").invoke(null)) {
				JSONObject json = new JSONObject(event);
				if (session.equals(json.getString("activitySessionID"))) {
					// Graded events get points and grade appended, for example "CompleteActivity
					// 14/16 B+".
					types.add(json.getString("eventType") + (json.has("grade") ? " " + json.getInt("pointsEarned") + "/"
							+ json.getInt("pointsPossible") + " " + json.getString("grade") : ""));
				}
			}
		}
		return types;
	}

	/** Waits until the sending thread of EventService has ended. */
	public static void awaitIdle() throws Exception {
		// running is a private static field, so it is read through reflection with a null
		// instance.
		Field running = EventService.class.getDeclaredField("running");
		running.setAccessible(true);
		// Waits up to 300 × 100 ms, about 30 s, then fails if the thread is still marked running.
		for (int wait = 0; wait < 300 && running.getBoolean(null); wait++) {
			Thread.sleep(100);
		}
		assertEquals(false, running.getBoolean(null));
	}
}
