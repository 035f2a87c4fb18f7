package com.galteren.server;

import android.content.Context;

import com.galteren.R;
import com.galteren.data.models.AbstractModel;
import com.galteren.util.Config;
import com.galteren.util.ECStringUtils;
import com.galteren.util.GA;

import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.scribe.model.Response;

/**
 * Service class for all interaction pertaining to a user's scores and reportcard.
 *
 */
public class ProgressService extends Service {

	/**
	 * Gets the user's state for each of the given root words.
	 * @param context
	 * @param rootWords
	 * @return JSONArray of the user's progress on each word
	 * @throws JSONException
	 * @throws AuthenticationException
	 */
	public static JSONArray getWordState(Context context, List<AbstractModel> rootWords) throws JSONException, AuthenticationException {
		GA.startSpeedTracking("GetWordState");
		
		JSONArray array = null;
		try {
			// The root word head ids go into the path as a CSV list. The list is built again for
			// the log line below.
			String endPoint = context.getString(R.string.report_word_state_api, ECStringUtils.getWordHeadIdCSV(context, rootWords));
			Response resp = get(context, getService(context), Config.getReportcardApiUrl(context) + endPoint);
			String log = "WordHeadIDs:" + ECStringUtils.getWordHeadIdCSV(context, rootWords);
			GA.stopSpeedTracking("ProgressService", "GetWordState", log);
			
			// A malformed body throws JSONException after the timing was already recorded.
			array = new JSONArray(resp.getBody());

		} catch (HttpResponseException e) {
			// A 404 means the user has no word state yet and becomes an empty array; other
			// statuses give null.
			if (e.getStatusCode() == 404) {
				// 404 is treated as an empty result: no state yet
				array = new JSONArray();
				GA.cancelSpeedTracking("GetWordState");
			} else {
				e.printStackTrace();
				array = null;
				GA.cancelSpeedTracking("GetWordState");
			}
		}
		return array;
	}
}
