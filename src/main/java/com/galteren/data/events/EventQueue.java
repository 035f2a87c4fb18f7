/*
 * Turns activity starts and completions into JSON, stores each as a pending entry in the progress
 * store and asks the sending service to run. A sending run first calls getNextEventBatch, which
 * also resets the per-run retry record, sends what it gets, removes delivered entries and passes
 * failed ones to retry; getEventsToRetry then hands each retry entry out at most once until the
 * next getNextEventBatch.
 */
package com.galteren.data.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.InternalModels.EventLogEntry;
import com.galteren.data.models.ModelHelper;
import com.galteren.service.ECService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events waiting to be sent, kept in the progress store. New entries are pending; an entry whose
 * sending failed is marked for retry.
 */
public class EventQueue {

	/**
	 * Ids of retry entries handed out since the last getNextEventBatch; static and synchronized,
	 * so it is shared by all callers in the process, and it is empty again when the process
	 * restarts.
	 */
	private static final Set<Integer> retriedInRun = Collections.synchronizedSet( new HashSet<Integer>() );

	public static void queueStartActivityEvent( Context context, String activitySessionId, int quizId,
			int quizTypeId, String isoDate ) {
		queue( context, activityEvent( "StartActivity", activitySessionId, quizId, quizTypeId, isoDate ) );
	}

	public static void queueCompleteActivityEvent( Context context, String activitySessionId, int quizId,
			int quizTypeId, String isoDate, int pointsEarned, int pointsPossible, String letterGrade,
			long timeOnTaskSec ) {
		JSONObject json = activityEvent( "CompleteActivity", activitySessionId, quizId, quizTypeId, isoDate );
		// On a JSONException the event is still queued, possibly without its score fields.
		try {
			json.put( "pointsEarned", pointsEarned ).put( "pointsPossible", pointsPossible )
					.put( "grade", letterGrade ).put( "timeOnTask", timeOnTaskSec );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		queue( context, json );
	}

	/**
	 * All pending entries, oldest first; empty, never null, when there are none. A sending run
	 * starts with its pending batches, so from here on the retry entries are due again.
	 */
	public static List<EventLogEntry> getNextEventBatch( Context context ) {
		retriedInRun.clear();
		return withStatus( context, EventLogEntry.PENDING );
	}

	public static void retry( Context context, List<EventLogEntry> events ) {
		ReflectionDB db = ProgressDB.getInstance( context );
		for ( EventLogEntry event : events ) {
			// A failing update is logged and the loop goes on, so one bad entry does not stop the
			// others.
			event.setStatus( EventLogEntry.RETRY );
			try {
				db.updateById( event );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Entries marked for retry that this sending run has not handed out yet. An entry stays queued
	 * until it is removed as delivered, but within one run it is handed out only once, so a resend
	 * that fails waits for a later run instead of being tried again and again.
	 */
	public static List<EventLogEntry> getEventsToRetry( Context context ) {
		List<EventLogEntry> events = withStatus( context, EventLogEntry.RETRY );
		for ( Iterator<EventLogEntry> i = events.iterator(); i.hasNext(); ) {
			// add is false for an id already recorded; e.g. entries 4 and 7 come back on the first
			// call of a run and neither on the second.
			if ( !retriedInRun.add( i.next().getId() ) ) {
				i.remove();
			}
		}
		return events;
	}

	public static void remove( Context context, EventLogEntry event ) {
		remove( context, Collections.singletonList( event ) );
	}

	public static void remove( Context context, List<EventLogEntry> events ) {
		ReflectionDB db = ProgressDB.getInstance( context );
		// One connection serves all deletes and is closed afterwards even when a delete throws,
		// though that exception skips the remaining entries.
		SQLiteDatabase sql = db.openDB();
		try {
			for ( EventLogEntry event : events ) {
				db.delete( sql, event, "id" );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		sql.close();
	}

	/**
	 * True while an unsent event about the word is queued, so the word's state on the server is
	 * not yet up to date.
	 */
	public static boolean shouldForceLocalSleepOnWord( Context context, int wordId ) {
		// Matches on refId alone, whatever the entry's status.
		return !ProgressDB.getInstance( context ).retrieveAll( EventLogEntry.class, new String[] { "refId" },
				new String[] { Integer.toString( wordId ) }, null, false ).isEmpty();
	}

	private static List<EventLogEntry> withStatus( Context context, String status ) {
		return ProgressDB.getInstance( context ).retrieveAll( EventLogEntry.class, new String[] { "status" },
				new String[] { status }, "id", false );
	}

	private static JSONObject activityEvent( String type, String activitySessionId, int activityId,
			int activityTypeId, String isoDate ) {
		JSONObject json = new JSONObject();
		try {
			json.put( "eventType", type ).put( "activitySessionID", activitySessionId )
					.put( "activityID", activityId ).put( "activityTypeID", activityTypeId ).put( "eventDate", isoDate );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The service that sends the queue is scheduled with the first event.
	 */
	private static void queue( Context context, JSONObject json ) {
		ProgressDB.getInstance( context ).insert( ModelHelper.buildEvent( new Event( json ) ) );
		// The entry is inserted before the service is scheduled, so it is in the store when a run
		// is requested.
		ECService.schedule( context );
	}
}
