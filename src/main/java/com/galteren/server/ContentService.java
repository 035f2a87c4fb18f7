package com.galteren.server;

import android.content.Context;

import com.galteren.R;
import com.galteren.account.Preferences;
import com.galteren.data.models.Models;
import com.galteren.util.Config;
import com.galteren.util.GA;

import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Response;

/**
 * Service class for content of the application.
 */
public class ContentService extends Service {

	/**
	 * Gets a JSONObject with all the information for the current course
	 * specified by the courseId.
	 * 
	 * @param context
	 * @param courseId
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 *             input is bad
	 */
	public static JSONObject getCourse(Context context, int courseId) throws JSONException,
			AuthenticationException {
		// The timer is stopped only after the request returns and cancelled only on an HTTP error.
		// A JSONException from parsing propagates after the timing was already recorded.
		GA.startSpeedTracking("RemoteCourse");
		JSONObject json = null;
		try {
			String url = Config.getBridgeApiUrl(context) + context.getString(R.string.course_api)
					+ "/" + courseId;
			Response resp = get(context, getService(context), url);
			GA.stopSpeedTracking("ContentService", "RemoteCourse", url);
			json = new JSONObject(resp.getBody());

		} catch (HttpResponseException e) {
			e.printStackTrace();
			GA.cancelSpeedTracking("RemoteCourse");
		}
		return json;
	}

	/**
	 * Gets a JSONObject with all the information for the dialog
	 * specified by the dialogId.
	 * 
	 * @param context
	 * @param dialogId
	 * @param complete
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONObject getDialog(Context context, int dialogId, boolean complete)
			throws JSONException, AuthenticationException {
		
		// The open or closed endpoint is chosen by the same three conditions that
		// getOpenOrCloseEndPointResponse checks, so the URL and the request path stay in step.
		String url = getOpenOrCloseEndPointDialogURL(context, dialogId);

		JSONObject json = null;
		try {
			// The complete flag travels as the string "true" or "false" in the "complete"
			// parameter.
			Response resp = getOpenOrCloseEndPointResponse(context, url, "complete", Boolean.toString(complete));
			GA.stopSpeedTracking("ContentService", "RemoteDialog", url + ", DialogID:"
					+ dialogId);
			json = new JSONObject(resp.getBody());

		} catch (HttpResponseException e) {
			e.printStackTrace();
			GA.cancelSpeedTracking("RemoteDialog");
		}
		return json;
	}

	/**
	 * Gets the vocab quiz body for the activity specified by the activityId.
	 * 
	 * @param context
	 * @param activityId
	 * @param courseId
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 *             input is bad
	 */
	public static String getVocabQuiz(Context context, int activityId, Integer courseId) throws JSONException,
			AuthenticationException {
		GA.startSpeedTracking("RemoteQuiz");
		String url = null;
		try {
			url = Config.getBridgeApiUrl(context);
			// Because courseId is boxed, null selects the endpoint without a course. Any value,
			// including 0, selects the course-specific one.
			if (courseId != null) { 
				url += context.getString(R.string.vocab_quiz_with_course_api, activityId, courseId);
			} else {
				url += context.getString(R.string.vocab_quiz_api, activityId);
			}
			Response resp = get(context, getService(context), url);
			GA.stopSpeedTracking("ContentService", "RemoteQuiz", url + ", ActivityID:"
					+ activityId);
			// The body is returned unparsed, so no JSONException can arise from it in this method.
			return resp.getBody();
		} catch (HttpResponseException e) {
			e.printStackTrace();
			GA.cancelSpeedTracking("RemoteQuiz");
			return null;
		}
	}

	/**
	 * Gets all course information for this account
	 * 
	 * @param account
	 *            current user's account
	 * @return JSONArray of course JSON models
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONArray getCoursesForAccount(Context context, Models.Account account)
			throws JSONException, AuthenticationException {
		JSONArray cachedJson = null;
		try {
			List<Integer> classes = account.getClassList();

			// Starting from an empty array means a null class list returns an empty array, not
			// null.
			cachedJson = new JSONArray();
			if (classes != null) {
				for (int i = 0; i < classes.size(); i++) {
					String url = Config.getBridgeApiUrl(context);
					url += context.getString(R.string.course_api, classes.get(i));
					// There is one blocking request per class, made in list order.
					Response response = get(context, getService(context), url);
					JSONArray json = new JSONArray(response.getBody());
					// The first response is adopted as the accumulator and later ones are appended
					// element by element. For example, classes returning 2 and 3 courses give 5
					// entries. Courses that appear in more than one class are kept twice.
					if (cachedJson.length() == 0) {
						cachedJson = json;
					} else {
						for (int j = 0; j < json.length(); j++) {
							cachedJson.put(json.get(j));
						}
					}
				}

			}

		} catch (HttpResponseException e) {
			e.printStackTrace();
			// Any HTTP failure discards the courses already fetched and returns null.
			cachedJson = null;
		}
		return cachedJson;
	}

	/**
	 * Grab the dialogs for a search result.
	 * 
	 * @param context
	 * @param difficulty
	 * @param sortBy
	 * @param page
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONArray searchDialogs(Context context, int[] difficulty, int sortBy, int page)
			throws JSONException, AuthenticationException {
		JSONArray dialogs = null;
		try {
			String[] names = new String[3];
			String[] values = new String[3];

			names[0] = "sortBy";
			values[0] = "" + sortBy;
			names[1] = "page";
			values[1] = "" + page;
			// Difficulties are joined into a comma list, for example {1,2,3} becomes "1,2,3". An
			// empty array sends an empty value. The capacity is only a sizing hint.
			StringBuffer difficultyBuffer = new StringBuffer(difficulty.length * 2);
			for (int i = 0; i < difficulty.length; i++) {
				difficultyBuffer.append(difficulty[i]);
				if (i < difficulty.length - 1)
					difficultyBuffer.append(',');
			}
			names[2] = "difficulty";
			values[2] = difficultyBuffer.toString();

			// The names and values arrays are matched by index, so each name must share its
			// position with its value.
			Response resp = get(context, getService(context),
					Config.getBridgeApiUrl(context) + context.getString(R.string.dialog_api), names,
					values);
			dialogs = new JSONArray(resp.getBody());

		} catch (HttpResponseException e) {
			e.printStackTrace();
			dialogs = null;
		}
		return dialogs;
	}

	/**
	 * Grab the units for a course.
	 * 
	 * @param context
	 * @param courseId
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONArray getUnits(Context context, int courseId) throws JSONException,
			AuthenticationException {
		GA.startSpeedTracking("RemoteUnits");
		JSONArray units = null;
		try {
			String url = Config.getBridgeApiUrl(context) + context.getString(R.string.unit_api);
			Response resp = get(context, getService(context), url, "courseID",
					Integer.toString(courseId));
			GA.stopSpeedTracking("ContentService", "RemoteUnits", url + ", CourseID:"
					+ courseId);
			units = new JSONArray(resp.getBody());
		} catch (HttpResponseException e) {
			// A 404 becomes an empty array and any other status becomes null, which lets callers
			// tell "none" from "failed".
			if (e.getStatusCode() == 404) {
				// 404 is treated as an empty result: no units in this course
				units = new JSONArray();
				GA.cancelSpeedTracking("RemoteUnits");
			} else {
				e.printStackTrace();
				units = null;
				GA.cancelSpeedTracking("RemoteUnits");
			}
		}
		return units;
	}

	/**
	 * Grab the lines for a dialog.
	 * 
	 * @param context
	 * @param dialogId
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONArray getLines(Context context, int dialogId) throws JSONException,
			AuthenticationException {
		GA.startSpeedTracking("RemoteLines");
		JSONArray lines = null;
		try {
			String url = Config.getBridgeApiUrl(context) + context.getString(R.string.line_api);
			Response resp = get(context, getService(context), url, "dialogID",
					Integer.toString(dialogId));
			GA.stopSpeedTracking("ContentService", "RemoteLines", url + ", DialogID:"
					+ dialogId);
			lines = new JSONArray(resp.getBody());
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 404) {
				// 404 is treated as an empty result: no lines in this dialog
				lines = new JSONArray();
				GA.cancelSpeedTracking("RemoteLines");
			} else {
				e.printStackTrace();
				lines = null;
				GA.cancelSpeedTracking("RemoteLines");
			}
		}
		return lines;
	}

	/**
	 * Grab the words for a specific line.
	 * 
	 * @param context
	 * @param lineID
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONArray getWords(Context context, int lineID) throws JSONException,
			AuthenticationException {
		GA.startSpeedTracking("RemoteWords");
		JSONArray words = null;
		try {
			String url = Config.getBridgeApiUrl(context) + context.getString(R.string.word_api);
			Response resp = get(context, getService(context), url, "dialogLineID",
					Integer.toString(lineID));
			String body = resp.getBody();
			GA.stopSpeedTracking("ContentService", "RemoteWords", url
					+ ", dialogLineID:" + lineID);
			words = new JSONArray(body);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 404) {
				// 404 is treated as an empty result: no words in this line
				words = new JSONArray();
				GA.cancelSpeedTracking("RemoteWords");
			} else {
				e.printStackTrace();
				words = null;
				GA.cancelSpeedTracking("RemoteWords");
			}
		}
		return words;
	}

	/**
	 * Grab the activities for a unit.
	 * 
	 * @param context
	 * @param unitId
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONArray getActivities(Context context, int unitId) throws JSONException,
			AuthenticationException {
		GA.startSpeedTracking("RemoteUnitActivities");
		
		// The unit id goes into the dialogId slot of the helper. In the open case it is formatted
		// into the activity path; in the closed case it is sent only as the unitId parameter.
		String url = getOpenOrCloseEndPointActivitiesURL(context, unitId);

		Response resp = null;
		try{			
			resp = getOpenOrCloseEndPointResponse(context, url, "unitId",Integer.toString(unitId));
		} catch (HttpResponseException e) {
			e.printStackTrace();
		}
		JSONArray activities = null;
		// An HTTP error, caught here, leaves resp null. Only a non-null body is parsed, and
		// otherwise null is returned.
		if (resp == null || resp.getBody() == null) {
			GA.cancelSpeedTracking("RemoteUnitActivities");			
		} else {
			GA.stopSpeedTracking("ContentService", "RemoteUnitActivities", url
					+ ", UnitID:" + unitId);
			activities = new JSONArray(resp.getBody());
		}
		return activities;
	}
	
	/**
	 * Grab the activities for a dialogId.
	 * 
	 * @param context
	 * @param dialogId
	 * @return
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONArray getDialogActivities(Context context, int dialogId) throws JSONException, AuthenticationException {
		GA.startSpeedTracking("RemoteDialogActivities");
		JSONArray activities = null;

		String url = getOpenOrCloseEndPointActivitiesURL(context, dialogId);
		try{			
			// Here the id is sent as "dialogID", whereas getActivities sends "unitId" to the same
			// closed URL.
			Response resp = getOpenOrCloseEndPointResponse(context, url, "dialogID", Integer.toString(dialogId));
			GA.stopSpeedTracking("ContentService", "RemoteDialogActivities", url + ", DialogID:"+ dialogId);
			activities = new JSONArray(resp.getBody());			
		} catch (HttpResponseException e) {
			e.printStackTrace();
			GA.cancelSpeedTracking("RemoteDialogActivities");
		}

		return activities;
	}

	/**
	 * Get dialogs endpoint URL (open or closed system)
	 * 
	 * @param context
	 * @param dialogId
	 * @return The end point dialogs url
	 */
	private static String getOpenOrCloseEndPointDialogURL(Context context, int dialogId) {

		Preferences settings = new Preferences(context);
		
		String url;

		// The open endpoint is used only when config enables it, no user is logged in and a
		// partner id is configured. All three helpers repeat this exact test.
		if (Config.isOpenEndPoint(context) && !settings.isUserLoggedIn() && Config.getPartnerId(context)!=null){
			// open endpoint case
			url = Config.getBridgeApiUrl(context) + context.getString(R.string.dialog_open_endpoint_api, dialogId, settings.getSiteLanguage(), "" + Config.isChinaCDN(context), Config.getPartnerId(context));
		}else{		
			// closed endpoint case
			url = Config.getBridgeApiUrl(context) + context.getString(R.string.dialog_api) + "/"+ dialogId;
		}
		
		return url;
	}
	
	/**
	 * Get activity dialog endpoint URL (open or closed system)
	 * 
	 * @param context
	 * @param dialogId
	 * @return The end point activities url
	 */
	private static String getOpenOrCloseEndPointActivitiesURL(Context context, int dialogId) {
		
		Preferences settings = new Preferences(context);
		
		String url;

		if (Config.isOpenEndPoint(context) && !settings.isUserLoggedIn() && Config.getPartnerId(context)!=null){
			url = Config.getBridgeApiUrl(context) + context.getString(R.string.activity_open_endpoint_api, dialogId, settings.getSiteLanguage(), "" + Config.isChinaCDN(context), Config.getPartnerId(context));
		}else{
			// The closed activities URL carries no id; it travels as a query parameter instead.
			url = Config.getBridgeApiUrl(context) + context.getString(R.string.activity_api);
		}
		
		return url;
	}
	
	/**
	 * Makes an open or close endpoint response (get the response associated with the type of request done)
	 * 
	 * @param context
	 * @param url
	 * @param paramName
	 * @param param
	 * @return The end point response
	 * @throws JSONException 
	 * @throws HttpResponseException 
	 * @throws AuthenticationException 
	 */
	private static Response getOpenOrCloseEndPointResponse(Context context,	String url, String paramName, String param) throws JSONException,
			HttpResponseException, AuthenticationException {
		Preferences settings = new Preferences(context);
		Response resp = null;
		
		// In the closed branch, authentication and HTTP errors are logged and passed to the caller,
		// as the open branch passes an HttpResponseException.
		if (Config.isOpenEndPoint(context) && !settings.isUserLoggedIn() && Config.getPartnerId(context)!=null){
			resp = getOpenEndPointResponse(context, url, paramName, param);
		}else{
			try {
				resp= get(context, getService(context), url, paramName, param);
			} catch (AuthenticationException e) {			
				e.printStackTrace();
				throw e;
			} catch (HttpResponseException e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		return resp;
	}
}
