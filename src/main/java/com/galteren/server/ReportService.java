/*
 * Fetches the current user's activity assessment from the report card API and parses it as a JSON
 * object. Tracking is started, then stopped with the account id on success, or cancelled on an
 * HTTP error.
 */
package com.galteren.server;

import android.content.Context;

import com.galteren.R;
import com.galteren.account.AccountAccess;
import com.galteren.util.Config;
import com.galteren.util.GA;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Response;

/**
 * Gets the assessment for the current user.
 * 
 */
public class ReportService extends Service {

	/**
	 * Grab activity assessment score for this user.
	 * 
	 * @param context
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONObject getAssessment(Context context) throws JSONException,
			AuthenticationException {

		JSONObject json = null;
		try {
			// Tracking starts inside the try block, so the cancel in the catch block always pairs
			// with a started timer.
			GA.startSpeedTracking("GetActivityAssessmentScore");

			String url = Config.getReportcardApiUrl(context) + context.getString(R.string.report_activity_assessment_api);
			Response resp = get(context, getService(context), url);
			GA.stopSpeedTracking("ReportService", "GetActivityAssessmentScore", "AccountID:" + AccountAccess.getCurrentAccount(context).getId());

			json = new JSONObject(resp.getBody());

		} catch (HttpResponseException e) {
			// An HTTP error leaves json null, so the caller gets null. A body that is not valid
			// JSON throws JSONException to the caller instead.
			e.printStackTrace();
			GA.cancelSpeedTracking("GetActivityAssessmentScore");
		}
		return json;
	}


}
