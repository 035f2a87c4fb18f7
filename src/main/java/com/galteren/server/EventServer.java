/*
 * Sends event log entries to the report card event endpoint as a JSON array in a single POST. The
 * list and single-entry overloads build the JSON text and pass it to the String overload, which
 * adds the enclosing brackets and makes the request. The result is true only for an empty list or
 * a 200 response. A 405 is raised as a JSONException, and any other HTTP error is printed and
 * yields false.
 */
package com.galteren.server;

import android.content.Context;

import com.galteren.R;
import com.galteren.data.models.InternalModels;
import com.galteren.util.Config;

import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.scribe.model.Response;

public class EventServer extends Service {

	public static boolean sendEvent(Context context, List<InternalModels.EventLogEntry> events) throws JSONException, AuthenticationException {
		// An empty list has nothing to deliver, so nothing is sent.
		if (events.isEmpty()) return true;
		StringBuffer eventsSB = new StringBuffer();
		for (InternalModels.EventLogEntry event : events) {
			// Each entry is followed by a comma, so the text is a comma-joined run of objects with
			// one trailing comma.
			eventsSB.append(event.getJson()).append(",");
		}
		// The trailing comma is removed so the brackets added below form a JSON array, for example
		// "{a},{b}" becomes "[{a},{b}]".
		eventsSB.deleteCharAt(eventsSB.lastIndexOf(","));
		return sendEvent(context, eventsSB.toString());
	}

	public static boolean sendEvent(Context context, InternalModels.EventLogEntry event) throws JSONException, AuthenticationException {
		return sendEvent(context, event.getJson());
	}

	public static boolean sendEvent(Context context, String event) throws JSONException, AuthenticationException {
		try {
			// The brackets are added here for every caller, so the argument must be one JSON
			// object or a comma-joined list without brackets.
			Response response = post(context, getService(context), Config.getReportcardApiUrl(context) + context.getString(R.string.event_api), "[" + event + "]");
			System.out.println("RESPONSE CODE: " + response.getCode());
			if (response.getCode() == 200) return true;
		} catch (HttpResponseException e) {
			// A 405 comes back to the caller as a JSONException, which sets it apart from other
			// HTTP errors; those are only printed and return false, like any non-200 code.
			if (e.getStatusCode() == 405) {
				throw new JSONException(e.getMessage());
			} else {
				e.printStackTrace();
			}
		}
		return false;
	}
}
