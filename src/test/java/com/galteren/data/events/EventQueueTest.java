/*
 * Follows events through EventQueue: queued activity events come back as a batch of EventLogEntry
 * rows with JSON payloads, and a batch marked for retry leaves the normal batch. It is then handed
 * out by getEventsToRetry once per sending run. remove deletes sent entries for good.
 */
package com.galteren.data.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.galteren.data.models.InternalModels.EventLogEntry;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void eventsAreSentRetriedOnceAndRemoved() throws Exception {
		EventQueue.queueStartActivityEvent( context, "s1", 9001, 17, "2024-05-01T10:00:00.000Z" );
		EventQueue.queueCompleteActivityEvent( context, "s1", 9001, 17, "2024-05-01T10:05:00.000Z", 7, 10, "C+", 300 );
		List<EventLogEntry> batch = EventQueue.getNextEventBatch( context );
		// Both events come back, in queue order, each with its own id.
		assertEquals( 2, batch.size() );
		assertNotEquals( batch.get( 0 ).getId(), batch.get( 1 ).getId() );
		JSONObject complete = new JSONObject( batch.get( 1 ).getJson() );
		// The complete event's arguments map in order to pointsEarned 7, pointsPossible 10, grade
		// C+ and timeOnTask 300.
		assertEquals( "CompleteActivity s1 9001 17 7 10 C+ 300", complete.getString( "eventType" ) + " "
				+ complete.getString( "activitySessionID" ) + " " + complete.getInt( "activityID" ) + " "
				+ complete.getInt( "activityTypeID" ) + " " + complete.getInt( "pointsEarned" ) + " "
				+ complete.getInt( "pointsPossible" ) + " " + complete.getString( "grade" ) + " "
				+ complete.getLong( "timeOnTask" ) );

		// A batch that could not be sent waits for the retry pass, which hands each entry out once
		// per sending run; undelivered, it stays queued for the next run.
		EventQueue.retry( context, batch );
		assertEquals( 0, EventQueue.getNextEventBatch( context ).size() );
		assertEquals( 2, EventQueue.getEventsToRetry( context ).size() );
		// A second retry call in the same run gets nothing.
		assertEquals( 0, EventQueue.getEventsToRetry( context ).size() );
		// Reading the next batch starts a new run, which is why the retry call after it hands out
		// both entries again.
		assertEquals( 0, EventQueue.getNextEventBatch( context ).size() );
		assertEquals( 2, EventQueue.getEventsToRetry( context ).size() );

		EventQueue.queueStartActivityEvent( context, "s2", 9001, 17, "2024-05-02T10:00:00.000Z" );
		// The batch holds only the new s2 event, so removing it empties the normal queue.
		EventQueue.remove( context, EventQueue.getNextEventBatch( context ) );
		assertEquals( 0, EventQueue.getNextEventBatch( context ).size() );
	}
}
