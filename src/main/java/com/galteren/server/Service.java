/*
 * Sends OAuth 1.0a-signed HTTP requests through Scribe, keeping the access token and consumer
 * credentials in static fields backed by a private SharedPreferences file. getService loads the
 * stored credentials and wraps a Scribe service in an OAuthRetryService. The get and post helpers
 * funnel into the private request, which signs with the cached token, sends, and records the
 * response code on that wrapper. On success, request stores the offset between the server Date
 * header and the local clock; on failure, a 401 may lead to token validation and
 * re-authentication, then the request recurses. requestOpenEndPoint sends unsigned requests and
 * keeps its retry state in static counters.
 */
package com.galteren.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.galteren.R;
import com.galteren.account.AccountAccess;
import com.galteren.constants.Constants;
import com.galteren.data.models.Models;
import com.galteren.util.Config;
import com.galteren.util.ECStringUtils;
import com.galteren.util.GA;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpResponseException;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class Service extends DefaultApi10a {
	/**
	 * Name of the private preferences file holding the token, consumer credentials, arrival id and
	 * server time offset; storeToken(null) clears the whole file.
	 */
	static final String PREFS_NAME = "OAUTH_PREFS";
	static final String PREFS_ARRIVAL_ID = "visitorId";
	private static final String PREFS_ACCESS_TOKEN = "accessToken";
	private static final String PREFS_ACCESS_SECRET = "accessSecret";
	private static final String PREFS_CONSUMER_KEY = "consumerKey";
	private static final String PREFS_CONSUMER_SECRET = "consumerSecret";
	/**
	 * Key for the server-minus-local clock offset in milliseconds, rewritten after every
	 * successful request.
	 */
	private static final String SERVER_TIME_DIFF = "serverTimeDiff";

	/**
	 * Nothing in this class assigns these; the endpoint overrides below return whatever they hold.
	 */
	static String ACCESS_TOKEN_URL = null;
	static String REQUEST_TOKEN_URL = null;
	/**
	 * loadPrefs fills both consumer values from preferences only while either is null, and
	 * storeToken persists them next to the token.
	 */
	static String CONSUMER_KEY = null;
	static String CONSUMER_SECRET = null;

	/**
	 * Process-wide token cache shared by all requests: loadPrefs fills it lazily, storeToken
	 * replaces it, and a failed validation in getToken clears it.
	 */
	private static Token accessToken = null;
	/**
	 * Retry state for requestOpenEndPoint: failed attempts in the current call chain, and the last
	 * response code (0 when reset); being static, concurrent open requests share them.
	 */
	private static int openEndPointRetryCounter = 0;
	private static int openEndPointLastResponseCode = 0;

	public static Token getStoredToken(Context ctx) {
		return getToken(ctx, false);
	}

	/**
	 * Loads stored credentials first because the builder needs CONSUMER_KEY and CONSUMER_SECRET;
	 * an IllegalArgumentException from the builder is rethrown as AuthenticationException so
	 * callers treat it as an auth failure.
	 */
	protected static OAuthRetryService getService(Context ctx) throws AuthenticationException {
		loadPrefs(ctx);
		OAuthService service;
		try {
			service = new ServiceBuilder()
			.provider(OAuth.class)
			.apiKey(CONSUMER_KEY)
			.apiSecret(CONSUMER_SECRET).build();
		} catch (IllegalArgumentException ex) {
			throw new AuthenticationException("Cannot build service.", ex);
		}
		// The wrapper hands request successive attempts via getNextTry and keeps the last response
		// code between them.
		return new OAuthRetryService(service);
	}

	/**
	 * Fills only what is missing from memory, so a token or credentials already set, for example
	 * by storeToken, win over stored ones.
	 */
	protected static void loadPrefs(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (accessToken == null) {
			String token = prefs.getString(PREFS_ACCESS_TOKEN, null);
			String secret = prefs.getString(PREFS_ACCESS_SECRET, null);
			// A token is built only when both parts are stored; otherwise the cache stays null.
			if (token!=null && secret!=null) {
				accessToken = new Token(token, secret);
			}
		}

		if (CONSUMER_KEY==null || CONSUMER_SECRET==null) {
			CONSUMER_KEY = prefs.getString(PREFS_CONSUMER_KEY, null);
			CONSUMER_SECRET = prefs.getString(PREFS_CONSUMER_SECRET, null);
		}
	}

	/**
	 * Checks only that a token string is stored, ignoring the secret and the in-memory cache, and
	 * makes no network call.
	 */
	public static boolean isAccessTokenExists(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(PREFS_ACCESS_TOKEN, null);
		return (token != null);
	}

	/**
	 * With validate false this returns the cached or stored token, possibly null; with validate
	 * true the token is checked against the server, and on failure the cache is cleared so null
	 * comes back.
	 */
	protected static Token getToken(Context ctx, boolean validate) {
		if (accessToken==null) {
			loadPrefs(ctx);
		}

		if (validate && !isAccountValid(ctx, accessToken)) {
			accessToken = null;
		}

		return accessToken;
	}

	public static boolean isAccountValid(Context ctx) {
		return getToken(ctx, true)!=null;
	}

	/**
	 * A null token falls back to the stored one; if still null, validateToken returns false and
	 * logs out.
	 */
	private static boolean isAccountValid(Context ctx, Token token) {
		if (token==null) token = getToken(ctx, false);
		return validateToken(ctx, token);
	}

	/**
	 * A null token clears every key in the file, including consumer credentials, arrival id and
	 * time offset; otherwise the token is saved with the current consumer credentials, written
	 * synchronously by commit.
	 */
	public static void storeToken(Context ctx, Token token, String arrivalId) {
		accessToken = token;
		SharedPreferences.Editor edit = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		if (token == null) {
			edit.clear().commit();
		} else {
			edit.putString(PREFS_ACCESS_TOKEN, token.getToken())
			.putString(PREFS_ACCESS_SECRET, token.getSecret())
			.putString(PREFS_CONSUMER_KEY, CONSUMER_KEY)
			.putString(PREFS_CONSUMER_SECRET, CONSUMER_SECRET)
			.putString(PREFS_ARRIVAL_ID, arrivalId)
			.commit();
		}
	}

	/**
	 * Three outcomes: true on a 200 from the verify endpoint; false with logout for a null token,
	 * a non-200 code or an AuthenticationException; false without logout on HttpResponseException,
	 * so a communication error keeps the account. The boxed Boolean lets null mark that last case.
	 */
	private static boolean validateToken(Context ctx, Token token) {
		Boolean valid = false;
		if (token!=null) {
			String verifyTokenURL = Config.getBridgeApiUrl(ctx) + ctx.getString(R.string.oauth_verify_token);
			try {
				// contentRequest is false, so a 401 here goes straight to re-authentication
				// instead of calling validateToken again.
				Response response = request(ctx, Verb.GET, getService(ctx), token, verifyTokenURL, null, null, null,false);

				valid = response.getCode()==HttpURLConnection.HTTP_OK;
			} catch (AuthenticationException e) {
				// Cannot authenticate - probably missing consumer key, but that is ok
				valid = false;
			} catch (HttpResponseException e) {
				System.out.println("OAuth exception: "+e.getMessage());
				// Communication error
				valid = null;
			}
		}

		if (valid==null) {
			return false;
		}
		if (!valid) {
			AccountAccess.logout(ctx, false);
		}
		return valid;
	}

	/**
	 * Empty arrays rather than null, so no query parameters are added and the debug string lists
	 * none.
	 */
	protected static Response get(Context ctx, OAuthRetryService service, String url) throws AuthenticationException, HttpResponseException {
		String[] noValues = new String[0];
		return get(ctx, service, url, noValues, noValues);
	}

	protected static Response get(Context ctx, OAuthRetryService service, String url, String key, String value) throws AuthenticationException, HttpResponseException {
		return request(ctx, Verb.GET, service, url, null, new String[]{key}, new String[]{value});
	}

	protected static Response get(Context ctx, OAuthRetryService service, String url, String[] keys, String[] values) throws AuthenticationException, HttpResponseException {
		return request(ctx, Verb.GET, service, url, null, keys, values);
	}

	/**
	 * The payload becomes a JSON body; no query parameters.
	 */
	protected static Response post(Context ctx, OAuthRetryService service, String url, String payload) throws AuthenticationException, HttpResponseException {
		return request(ctx, Verb.POST, service, url, payload, null, null);
	}

	/**
	 * Uses the cached or stored token without validation and marks the call a content request, so
	 * a 401 triggers validation before re-authentication.
	 */
	protected static Response request(Context ctx, Verb verb, OAuthRetryService service, String url, String payload, String keys[], String values[]) throws AuthenticationException, HttpResponseException {
		return request(ctx, verb, service, getToken(ctx, false), url, payload, keys, values, true);
	}

	/**
	 * Each call takes the next attempt from the wrapper and recurses with the same wrapper on any
	 * non-200 outcome; the chain ends on a 200, a failed re-authentication, or when getNextTry
	 * returns null. A null token logs out and throws before any network use.
	 */
	private static Response request(Context ctx, Verb verb, OAuthRetryService service, Token token, String url, String payload, String keys[], String values[], boolean contentRequest) throws AuthenticationException, HttpResponseException {
		if (token==null) {
			AccountAccess.logout(ctx, false);
			throw new AuthenticationException("Token cannot be null");
		}
		String debugStr = getDebugRequest(verb.name(), url, keys, values, payload);
		OAuthService rawService = service.getNextTry();
		GA.startSpeedTracking("Request");
		// No attempt left: the HttpResponseException carries the wrapper's last recorded code.
		if (rawService==null) {
			GA.trackEvent(null, "1:Android.RemoteService.ERROR", "Request", debugStr + ", ResponseCode"
					+ service.getLastResponse(), 1L);
			GA.cancelSpeedTracking("Request");
			throw new HttpResponseException(service.getLastResponse(), "OAuth Request "+debugStr+" failed "+2+" times. ("+service.getLastResponse()+")");
		}
		OAuthRequest request = new OAuthRequest(verb, url);
		// Each attempt gets 2.5 s to connect and 10 s to read.
		request.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		request.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		request.addHeader("Accept", "application/vnd.galteren-v1+json,application/json;q=0.9,*/*;q=0.8");
		if (payload!=null) {
			request.addHeader("Content-Type", "application/json");
			request.addPayload(payload);
		}
		if (keys!=null) {
			for (int i=0; i<keys.length; i++) {
				// Keys beyond the length of values are skipped; extra values are ignored.
				if (values==null || values.length<=i) continue; // Each key must have a value!
				request.addQuerystringParameter(keys[i], values[i]);
			}
		}

		// Signing comes after all parameters are added, because the OAuth 1.0a signature covers
		// the query string.
		rawService.signRequest(token, request);

		// Send request
		Response response = null;
		// Taken before sending, so the stored server offset also includes the request's network
		// latency.
		long now = System.currentTimeMillis();
		try {
			response = request.send();
			int code = response.getCode();
			service.setLastResponse(code);
		} catch (Exception e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (message!=null && message.toLowerCase().contains("challenge")) {
				service.setLastResponse(HttpURLConnection.HTTP_UNAUTHORIZED);
			} else {
				Throwable cause = e.getCause();
				if (cause!=null) {
					message = cause.getMessage();
					if (message!=null && message.toLowerCase().contains("challenge")) {
						service.setLastResponse(HttpURLConnection.HTTP_UNAUTHORIZED);
					}
				}
			}

		}

		// The code is read from the wrapper, so a send that threw without "challenge" reports the
		// previous attempt's code.
		int responseCode = service.getLastResponse();
		String responseString = response==null ? null : response.getMessage();
		// The body is read only for non-200 responses, and only for the log line.
		String responseBody = responseCode==HttpURLConnection.HTTP_OK || response==null ? null : response.getBody();

		System.out.println("OAuth response for "+debugStr+": "+service.getLastResponse()+" - "+responseString+", "+responseBody);
		if (responseCode==HttpURLConnection.HTTP_OK && response!=null) {
			GA.trackEvent(null, "1:Android.RemoteService.SUCCESS", "Request", debugStr, null);
			setServerTimeDiff(ctx, response, now);
			GA.stopSpeedTracking("Service", "Request", debugStr);
		} else {
			// Other non-200 codes skip re-authentication and go straight to the retry.
			if (responseCode==HttpURLConnection.HTTP_UNAUTHORIZED) {
				boolean tryReauthentication = true;
				// If validation succeeds, the token itself is fine and only a retry follows; a
				// failed validation has already logged out.
				if (contentRequest) {
					// For content request, we verify the token - maybe it is ok?
					tryReauthentication = !validateToken(ctx, token);
				}

				// Need to re-authenticate if the regular request failed, or if we are not even logged in (validation failed)
				if (tryReauthentication) {
					// Re-authenticates with the cached consumer credentials; a null account aborts
					// with AuthenticationException instead of retrying.
					Models.Account currAccount = AccountAccess.reAuthenticateAccount(ctx, CONSUMER_KEY, CONSUMER_SECRET);
					if (currAccount==null) {
						throw new AuthenticationException("Cannot Re-authenticate");
					}
				}
			}

			// retry OAuth request, signed with the token stored by a re-authentication
			GA.cancelSpeedTracking("Request");
			// The token is re-read so one stored during re-authentication signs the retry, e.g.
			// first attempt 401, validation fails, re-authentication stores a new token, second
			// attempt uses it.
			response = request(ctx, verb, service, getToken(ctx, false), url, payload, keys, values, contentRequest);
		}
		return response;
	}

	/**
	 * Parses the Date header with Constants.DATE_PATTERN_2 and stores serverTime - now; e.g. a
	 * server time of 1,005,000 ms against a local 1,000,000 ms stores 5000. A ParseException is
	 * only printed and the previous offset stays.
	 */
	private static void setServerTimeDiff(Context ctx, Response response, long now) {
		try {
			long serverTime = ECStringUtils.getDateLong(response.getHeader("Date"), Constants.DATE_PATTERN_2);

			// Store server time diff
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			prefs.edit().putLong(SERVER_TIME_DIFF, serverTime-now).commit();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getRequestTokenEndpoint() {
		return REQUEST_TOKEN_URL;
	}

	@Override
	public String getAccessTokenEndpoint() {
		return ACCESS_TOKEN_URL;
	}

	@Override
	public String getAuthorizationUrl(Token requestToken) {
		return "";
	}

	/**
	 * Builds the log label "VERB url?k1=v1&k2=v2 (payload:...)"; a missing value leaves nothing
	 * after '=' because the index or null error is swallowed, e.g. GET /x with keys [a,b] and
	 * values [1] gives "GET /x?a=1&b=".
	 */
	private static String getDebugRequest(String verb, String url, String[] keys, String[] vals, String payload) {
		StringBuffer buf = new StringBuffer(verb.length() + url.length() + 1);
		buf.append(verb).append(' ').append(url);
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				char sep = '&';
				if (i == 0)
					sep = '?';
				buf.append(sep).append(keys[i]).append('=');
				try {
					buf.append(vals[i]);
				} catch (Exception e) {
				}
			}
		}
		if (payload != null) {
			buf.append(" (payload:").append(payload).append(')');
		}

		return buf.toString();
	}

	/**
	 * Requests an open endpoint with a single parameter, without an access token.
	 *
	 * @throws HttpResponseException
	 */
	protected static Response getOpenEndPointResponse(Context ctx, String url, String key, String value) throws HttpResponseException {
		return requestOpenEndPoint(ctx, Verb.GET, url, new String[] {key}, new String[] {value});
	}

	/**
	 * Does the same as request, but without an access token and without signing.
	 * Retries the request until it succeeds or has failed twice.
	 *
	 * @throws HttpResponseException
	 */
	public static Response requestOpenEndPoint(Context ctx, Verb verb, String url, String keys[], String values[]) throws HttpResponseException {
		String debugStr = getDebugRequest(verb.name(), url, keys, values, null);
		GA.startSpeedTracking("Request");
		// Each failure increments the counter and recurses, so the third call in a chain throws;
		// e.g. 500 then 500 gives counter 2 and HttpResponseException(500). The counter is reset
		// first so the next chain starts from zero.
		if (openEndPointRetryCounter == 2) {// give up after two failed attempts
			GA.trackEvent(null, "1:Android.RemoteService.ERROR", "Request", debugStr, null);
			GA.cancelSpeedTracking("Request");
			String failMessage = "Request failed " + openEndPointRetryCounter + " times. (" + openEndPointLastResponseCode + ")";
			openEndPointRetryCounter = 0;
			throw new HttpResponseException(openEndPointLastResponseCode, failMessage);
		}
		Request request = new Request(verb, url);
		request.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		request.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		// A separate media type for open endpoints, and no Content-Type because these requests
		// carry no payload.
		request.addHeader("Accept", "application/vnd.galteren-v1-open+json");
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				if (values == null || values.length <= i) {
					continue; // Every key must have a value!
				}
				request.addQuerystringParameter(keys[i], values[i]);
			}
		}
		Response response = null;
		long now = System.currentTimeMillis();
		try {
			response = request.send();
			int code = response.getCode();
			openEndPointLastResponseCode = code;
		} catch (Exception e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (message != null && message.toLowerCase().contains("challenge")) {
				openEndPointLastResponseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
			} else {
				Throwable cause = e.getCause();
				if (cause != null) {
					message = cause.getMessage();
					if (message != null && message.toLowerCase().contains("challenge")) {
						openEndPointLastResponseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
					}
				}
			}

		}
		int responseCode = openEndPointLastResponseCode;
		String responseString = response == null ? null : response.getMessage();
		String responseBody = responseCode == HttpURLConnection.HTTP_OK || response == null ? null : response.getBody();

		System.out.println("OAuth response for " + debugStr + ": " + openEndPointLastResponseCode + " - " + responseString + ", " + responseBody);
		// Success resets both counters, so the next open request starts a fresh chain.
		if (responseCode == HttpURLConnection.HTTP_OK && response != null) {
			GA.trackEvent(null, "1:Android.RemoteService.SUCCESS", "Request", debugStr, null);
			setServerTimeDiff(ctx, response, now);
			GA.stopSpeedTracking("Service", "Request", debugStr);
			openEndPointRetryCounter = 0;
			openEndPointLastResponseCode = 0;
		} else {
			// retry request
			GA.cancelSpeedTracking("Request");
			// Unlike request, there is no re-authentication here; any non-200 outcome, 401
			// included, just retries.
			openEndPointRetryCounter++;
			response = requestOpenEndPoint(ctx, verb, url, keys, values);
		}
		return response;
	}

}
