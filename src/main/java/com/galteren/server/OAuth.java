/*
 * Logs a user in by POSTing form fields to the bridge API login URL, forced to https. The fields
 * are the visitor id, the site language, an optional email and password, the application label and
 * build date, and fixed mobile and china flags. A non-200 status raises HttpResponseException;
 * otherwise the body is parsed as JSON. When generateToken is set, the token URLs are filled in
 * and the response's "verifier" is exchanged for an access token, which is then stored. The HTTP
 * client is closed on both paths, and speed tracking is either stopped or cancelled.
 */
package com.galteren.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;

import com.galteren.R;
import com.galteren.account.Preferences;
import com.galteren.constants.Constants;
import com.galteren.util.Config;
import com.galteren.util.ECStringUtils;
import com.galteren.util.GA;
import com.galteren.util.HttpClientHelper;
import com.galteren.util.Installation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.scribe.model.Verifier;

/**
 * Performs all the OAuth related functions and methods.
 */
public class OAuth extends Service {

	/**
	 * Logs the user in and returns the account object from the response.
	 * Optionally fetches and stores an access token using the returned
	 * verifier.
	 */
	public static JSONObject authenticateAccount(Context context, String email, String password,
			boolean generateToken, String oAuthConsumerKey, String oAuthConsumerSecret, String partnerId) 
    	throws Exception {

		String baseUrl = Config.getBridgeApiUrl(context);;
		String authenticationUrl = ECStringUtils.makeHttps(baseUrl)
				+ context.getString(R.string.oauth_login);
		// These are static fields assigned by a static method, so each login replaces the consumer
		// key and secret for every later caller.
		CONSUMER_KEY = oAuthConsumerKey;
		CONSUMER_SECRET = oAuthConsumerSecret;

		String authLogStr = "Url: " + authenticationUrl + " Email: " + email
				+ " PartnerId: " + partnerId;
		GA.startSpeedTracking("AuthAccount");

		AndroidHttpClient httpClient = HttpClientHelper.open(context);
		
		// Email and password are independent, and each is sent only when it is non-null, so either
		// one can be left out.
		boolean useBasicAuth = (email != null) ? true : false;
		boolean haveAuth = (password != null) ? true : false;

		JSONObject jsonObj;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("visitorID", Installation.id(context)));
			params.add(new BasicNameValuePair("siteLanguage", new Preferences(context).getLanguage()));

			
			if (useBasicAuth) {
				params.add(new BasicNameValuePair("email", email));
			}
			if (haveAuth) {
				params.add(new BasicNameValuePair("password", password));
			}

			PackageManager pm = context.getPackageManager();
	        ApplicationInfo ai = context.getApplicationInfo();
	        // The label gets an "-Android" suffix below; for example, a label "Foo" is sent as
	        // "Foo-Android".
	        String applicationName = pm.getApplicationLabel(ai).toString();
	        // This may be null when the build date cannot be read.
	        String applicationBuildDate = getAppDate(ai);

			// Application info
	        params.add(new BasicNameValuePair("applicationBuildDate",applicationBuildDate));
	        params.add(new BasicNameValuePair("applicationName", applicationName + "-Android"));
			params.add(new BasicNameValuePair("mobile", "true"));
			params.add(new BasicNameValuePair("china", "false"));
			
			// Build the login request
			HttpPost httpPost = new HttpPost(authenticationUrl);
			httpPost.addHeader("Accept", "application/vnd.galteren-v1+json,application/json;q=0.9,*/*;q=0.8");

			HttpResponse resp;
			StatusLine status;

			httpPost.setEntity(new UrlEncodedFormEntity(params));
			// Only a 200 counts as success; any other final status is logged as a failed login and
			// thrown with the URL and status line.
			resp = HttpClientHelper.executeWithRetries(httpClient, httpPost);
			status = resp.getStatusLine();

			int responseCode = status.getStatusCode();
			System.out.println("OAuth login to " + authLogStr + " responded with "+ responseCode);

			if (responseCode != 200) {
				GA.trackEvent(null, "1:Android.Login.ERROR", "Request", authLogStr, 1L);
				throw new HttpResponseException(responseCode, authenticationUrl + " " + status.toString());
			}

			GA.trackEvent(null, "1:Android.Login.SUCCESS", "Request", authLogStr, 1L);
			
			String responseStr = EntityUtils.toString(resp.getEntity());
			jsonObj = new JSONObject(responseStr);

		} catch (Exception e) {
			// On any failure, the client is closed and tracking is cancelled before the exception
			// is rethrown, so neither is left open. The success path does the same after the try
			// block.
			HttpClientHelper.close(httpClient);
			GA.cancelSpeedTracking("AuthAccount");
			throw e;
		}

		HttpClientHelper.close(httpClient);
		GA.stopSpeedTracking("OAuth", "AuthAccount", authLogStr);
		// The access and request token URLs are set before the service is obtained.
		// OAuthRetryService.getAccessToken then fetches a request token and exchanges it with this
		// verifier.
		if (generateToken) {
			setRequestAndAccessTokenUrl(context, baseUrl);
			// getString throws JSONException if the "verifier" key is absent, so a token can only
			// be generated from a response that carries one.
			String verifierStr = jsonObj.getString("verifier");
			Verifier verifier = new Verifier(verifierStr);

			OAuthRetryService service = getService(context);

			// Save the access token
			storeToken(context, service.getAccessToken(verifier), verifierStr);
		}
		// isNull is true both for a missing "account" key and for a JSON null, and either case
		// returns null.
		return jsonObj.isNull("account") ? null : jsonObj.getJSONObject("account");
	}

    /**
	 * Sets the token and access token request url from configuration properties
	 * 
	 */
	private static void setRequestAndAccessTokenUrl(Context context, String baseUrl) {
		String authenticationUrl = ECStringUtils.makeHttps(baseUrl);
		ACCESS_TOKEN_URL = authenticationUrl
				+ context.getString(R.string.oauth_access_token);
		REQUEST_TOKEN_URL = authenticationUrl
				+ context.getString(R.string.oauth_request_token);
	}
	
	// Utility function to determine the build date.
	private static String getAppDate(ApplicationInfo ai) {
			// The build date is taken as the modification time of the classes.dex entry in the
			// installed package, formatted in UTC with a US locale. If the entry is missing, ze is
			// null and the call to getTime fails. That failure is caught, like an unreadable file,
			// and the method returns null.
			String appDateStr = null;
			try {
				ZipFile zf = new ZipFile(ai.sourceDir);
				ZipEntry ze = zf.getEntry("classes.dex");
				zf.close();
			    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(Constants.DATE_PATTERN_1,Locale.US);			    
			    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			    appDateStr = sdf.format(new Date(ze.getTime()));	
			  } catch (Exception e) {
				  // The build date is optional; return null if unavailable.
			  }
			  return appDateStr;
	}
	
	/**
	 * Tells you the arrival id of the last user to login.
	 * 
	 * @param context
	 * @return
	 */
	public static String getArrivalID(Context context) {
		// This returns null if no visitorId was ever stored.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The value is read from private shared preferences under the arrival id key.
		return prefs.getString(PREFS_ARRIVAL_ID, null);
	}
}
