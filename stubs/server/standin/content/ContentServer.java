/*
 * start() loads content.json into ContentData once, opens the HTTPS server from
 * SoapServer.httpsServer on PORT and runs handle on a cached pool of daemon threads; stop() closes
 * the server and the pool but keeps the static maps and the content, so a later start() serves the
 * same accounts, tokens and events. handle passes each request to route, answers a
 * NumberFormatException with 400 and any other exception with 500, and closes the exchange in
 * every case. Media, recognizer results, POSTs to the recognizer, to login and to the two OAuth
 * token paths, and GETs under /bridge/open/ need no access token; any other path goes through
 * signedAccount and gets 401 without one. Tokens come in order: login stores a verifier for its
 * account, request_token is signed with the consumer secret alone, and access_token uses up one
 * request token and one verifier and ties the new access token to that verifier's account, whose
 * accountID then keys the uploaded events and the assessment.
 */
package standin.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.soap.SoapServer;

/**
 * Stand-in of the video library's servers (com.galteren): bridge (login, OAuth 1.0a tokens, courses,
 * activities, dialogs, words, vocabulary quizzes), report card (events, word states, assessment), speech
 * recognizer (Recognizer) and the dialogs' media, over https on localhost:8765 with the build's self-signed
 * localhost key store. Content comes from content.json (ContentData); every bridge and report request must be
 * signed with the consumer secret and an access token this server issued. State lives as long as the JVM.
 */
public class ContentServer implements HttpHandler {
	public static final int PORT = 8765;
	public static final String BASE = "https://localhost:" + PORT;
	/** The library's consumer key and secret (res/values/ec_urls.xml oauth_key, oauth_secret). */
	public static final String CONSUMER_KEY = "norvarex-android";
	public static final String CONSUMER_SECRET = "norvarex-android-secret";

	private static HttpsServer server;
	private static ExecutorService executor;
	private static ContentData data;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private static final Map<String, JSONObject> verifiers = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	private static final Map<String, JSONObject> tokenAccounts = new ConcurrentHashMap<String, JSONObject>();
	private static final List<String> events = new CopyOnWriteArrayList<String>();
	private static final Map<Integer, List<String>> accountEvents = new ConcurrentHashMap<Integer, List<String>>();
	private static final List<String> results = new CopyOnWriteArrayList<String>();

	public static void main(String[] args) {
		start();
		System.out.println("Content stand-in on " + BASE + " (bridge, report, recognizer, media)");
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			if (data == null) {
				data = new ContentData(ContentServer.class.getResourceAsStream("content.json"), BASE + "/media/");
			}
			server = SoapServer.httpsServer(PORT);
			server.createContext("/", new ContentServer());
			executor = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "content-stand-in");
					t.setDaemon(true);
					return t;
				}
			});
			server.setExecutor(executor);
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("content stand-in cannot start", e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The events uploaded so far, each as the JSON text of one element of an uploaded batch. */
	public static List<String> events() {
		return new ArrayList<String>(events);
	}

	/** Whether this server issued the access token (and so accepts it). */
	public static boolean accepts(String accessToken) {
		return accessToken != null && accessTokens.containsKey(accessToken);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (NumberFormatException e) {
			reply(ex, 400, "text/plain", String.valueOf(e));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		boolean post = ex.getRequestMethod().equals("POST");
		byte[] body = ContentData.read(ex.getRequestBody());
		if (path.startsWith("/media/")) {
			byte[] media = data.media(path.substring("/media/".length()));
			reply(ex, media == null ? 404 : 200, path.endsWith(".jpg") ? "image/jpeg"
					: path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", media == null ? new byte[0] : media);
		} else if (path.equals("/recognizer") && post) {
			recognize(ex, body);
		} else if (path.startsWith("/recognizer/results/")) {
			Matcher m = Pattern.compile("/recognizer/results/(\\d+)\\.xml").matcher(path);
			int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
			reply(ex, n >= 1 && n <= results.size() ? 200 : 404, "text/xml; charset=utf-8",
					n >= 1 && n <= results.size() ? results.get(n - 1) : "");
		} else if (path.equals("/bridge/login") && post) {
			login(ex, form(new String(body, "UTF-8")));
		} else if (path.equals("/bridge/oauth/request_token") && post) {
			requestToken(ex);
		} else if (path.equals("/bridge/oauth/access_token") && post) {
			accessToken(ex);
		} else if (path.startsWith("/bridge/open/") && !post) {
			json(ex, bridge(path.replace("/open/", "/"), form(ex.getRequestURI().getRawQuery()), null));
		} else {
			JSONObject account = signedAccount(ex);
			if (account == null) {
				ex.getResponseHeaders().set("WWW-Authenticate", "OAuth realm=\"" + BASE + "\"");
				reply(ex, 401, "text/plain", "token not accepted");
			} else if (path.equals("/report/events")) {
				if (!post) {
					reply(ex, 405, "text/plain", "POST only");
				} else {
					storeEvents(ex, account, new String(body, "UTF-8"));
				}
			} else if (path.startsWith("/bridge/") && !post) {
				json(ex, bridge(path, form(ex.getRequestURI().getRawQuery()), account));
			} else if (path.startsWith("/report/") && !post) {
				json(ex, report(path, account));
			} else {
				reply(ex, 404, "text/plain", "not found");
			}
		}
	}

	/** The bridge's content (and the account of a signed request); null when nothing is there. */
	private Object bridge(String path, Map<String, String> q, JSONObject account) throws JSONException {
		Matcher m;
		if (account != null && (path.equals("/bridge/oauth/verify") || path.equals("/bridge/account"))) {
			return account;
		} else if (path.equals("/bridge/courses")) {
			return new JSONArray(data.courses.values());
		} else if ((m = match("/bridge/courses/(\\d+)", path)) != null) {
			return data.courses.get(Integer.valueOf(m.group(1)));
		} else if ((m = match("/bridge/courses/(\\d+)/quizzes/(\\d+)", path)) != null) {
			return data.quiz(Integer.parseInt(m.group(2)), Integer.valueOf(m.group(1)));
		} else if ((m = match("/bridge/quizzes/(\\d+)", path)) != null) {
			return data.quiz(Integer.parseInt(m.group(1)), null);
		} else if (match("/bridge/activities(/\\d+)?", path) != null) {
			return q.containsKey("dialogID") ? data.activitiesOf("dialogID", Integer.parseInt(q.get("dialogID")))
					: data.activitiesOf("unitID", Integer.parseInt(q.get("unitId")));
		} else if ((m = match("/bridge/dialogs/(\\d+)", path)) != null) {
			return data.dialog(Integer.parseInt(m.group(1)), !"false".equals(q.get("complete")));
		} else if (path.equals("/bridge/dialogs")) {
			List<Integer> difficulties = new ArrayList<Integer>();
			for (String d : q.get("difficulty").split(",")) {
				if (d.length() > 0) {
					difficulties.add(Integer.valueOf(d));
				}
			}
			return data.search(difficulties, Integer.parseInt(q.get("page")));
		} else if (path.equals("/bridge/units")) {
			JSONObject course = data.courses.get(Integer.valueOf(q.get("courseID")));
			return course == null ? null : course.getJSONArray("courseUnits");
		} else if (path.equals("/bridge/lines")) {
			return data.bareLines(Integer.parseInt(q.get("dialogID")));
		} else if (path.equals("/bridge/words")) {
			JSONObject line = data.lines.get(Integer.valueOf(q.get("dialogLineID")));
			return line == null ? null : line.getJSONArray("words");
		}
		return null;
	}

	/**
	 * Word states of the known word heads of a CSV list, and an assessment of the account's uploaded events
	 * (read with the keys eventType, activityID, pointsEarned, pointsPossible where they are present).
	 */
	private Object report(String path, JSONObject account) throws JSONException {
		if (path.startsWith("/report/wordstates/")) {
			JSONArray states = new JSONArray();
			for (String id : path.substring("/report/wordstates/".length()).split(",")) {
				if (id.matches("\\d+") && data.isWordHead(Integer.parseInt(id))) {
					states.put(new JSONObject().put("wordHeadID", Integer.parseInt(id)).put("bucket", 0)
							.put("favorite", false).put("known", false)
							.put("readyDate", "/Date(" + System.currentTimeMillis() + ")/"));
				}
			}
			return states.length() == 0 ? null : states;
		} else if (path.equals("/report/assessment")) {
			List<String> own = accountEvents.get(account.getInt("accountID"));
			JSONArray completed = new JSONArray();
			double earned = 0, possible = 0;
			for (String e : own == null ? new ArrayList<String>() : own) {
				JSONObject event = e.startsWith("{") ? new JSONObject(e) : new JSONObject();
				if ("CompleteActivity".equals(event.optString("eventType"))) {
					completed.put(event.optInt("activityID"));
				}
				earned += event.optDouble("pointsEarned", 0);
				possible += event.optDouble("pointsPossible", 0);
			}
			return new JSONObject().put("accountID", account.getInt("accountID"))
					.put("events", own == null ? 0 : own.size()).put("completedActivities", completed)
					.put("pointsEarned", earned).put("pointsPossible", possible)
					.put("score", possible > 0 ? earned / possible : 0);
		}
		return null;
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	/**
	 * Login form: an anonymous login (no email) gets the visitor's account, an email login the email's account,
	 * whose password is set by its first login. Answers a new verifier and the account.
	 */
	private void login(HttpExchange ex, Map<String, String> form) throws Exception {
		String email = form.get("email"), visitor = form.get("visitorID");
		if (email == null && visitor == null) {
			reply(ex, 400, "text/plain", "visitorID missing");
			return;
		}
		JSONObject account = account(email == null ? "visitor:" + visitor : "email:" + email, email);
		String password = form.get("password") == null ? "" : form.get("password");
		if (email != null) {
			passwords.putIfAbsent(email, password);
			if (!password.equals(passwords.get(email))) {
				reply(ex, 401, "application/json", "{\"error\":\"wrong email or password\"}");
				return;
			}
		}
		String verifier = newToken();
		verifiers.put(verifier, account);
		json(ex, new JSONObject().put("verifier", verifier).put("account", account));
	}

	private static synchronized JSONObject account(String key, String email) throws JSONException {
		JSONObject account = accounts.get(key);
		if (account == null) {
			account = new JSONObject().put("accountID", 70001 + accounts.size())
					.put("name", email == null ? "Guest" : email.replaceAll("@.*", ""))
					.put("email", email == null ? "" : email).put("isTeacher", false)
					.put("studentClassIDs", new JSONArray().put(1));
			accounts.put(key, account);
		}
		return account;
	}

	private void requestToken(HttpExchange ex) throws IOException {
		Map<String, String> oauth = oauth(ex);
		if (!signed(ex, oauth, "")) {
			reply(ex, 401, "text/plain", "consumer not accepted");
			return;
		}
		String token = newToken(), secret = newToken();
		requestTokens.put(token, secret);
		tokenReply(ex, token, secret);
	}

	/** Exchanges a request token and a login's verifier (each used once) for an access token of that login. */
	private void accessToken(HttpExchange ex) throws IOException {
		Map<String, String> oauth = oauth(ex);
		String requestSecret = oauth.get("oauth_token") == null ? null : requestTokens.get(oauth.get("oauth_token"));
		JSONObject account = oauth.get("oauth_verifier") == null ? null : verifiers.get(oauth.get("oauth_verifier"));
		if (requestSecret == null || account == null || !signed(ex, oauth, requestSecret)) {
			reply(ex, 401, "text/plain", "request token or verifier not accepted");
			return;
		}
		requestTokens.remove(oauth.get("oauth_token"));
		verifiers.remove(oauth.get("oauth_verifier"));
		String token = newToken(), secret = newToken();
		accessTokens.put(token, secret);
		tokenAccounts.put(token, account);
		tokenReply(ex, token, secret);
	}

	private static void tokenReply(HttpExchange ex, String token, String secret) throws IOException {
		reply(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret);
	}

	/** The account of a request signed with an access token this server issued; null otherwise. */
	private JSONObject signedAccount(HttpExchange ex) {
		Map<String, String> oauth = oauth(ex);
		String token = oauth.get("oauth_token");
		String secret = token == null ? null : accessTokens.get(token);
		return secret != null && signed(ex, oauth, secret) ? tokenAccounts.get(token) : null;
	}

	private static Map<String, String> oauth(HttpExchange ex) {
		Map<String, String> oauth = new java.util.HashMap<String, String>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				oauth.put(m.group(1), decode(m.group(2)));
			}
		}
		return oauth;
	}

	/**
	 * Checks an OAuth 1.0a HMAC-SHA1 signature: our consumer key, and a signature over the method, the URL and
	 * the sorted oauth and query parameters, keyed with our consumer secret and the token's secret.
	 */
	private static boolean signed(HttpExchange ex, Map<String, String> oauth, String tokenSecret) {
		if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) || oauth.get("oauth_signature") == null) {
			return false;
		}
		List<String[]> params = new ArrayList<String[]>();
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
				params.add(new String[] {e.getKey(), e.getValue()});
			}
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.add(new String[] {decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))});
		}
		Collections.sort(params, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : a[1].compareTo(b[1]);
			}
		});
		StringBuilder joined = new StringBuilder();
		for (String[] p : params) {
			joined.append(joined.length() == 0 ? "" : "&").append(encode(p[0])).append('=').append(encode(p[1]));
		}
		String url = "https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
		String base = ex.getRequestMethod() + "&" + encode(url) + "&" + encode(joined.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(CONSUMER_SECRET) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
			return signature.equals(oauth.get("oauth_signature"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores each element of an uploaded JSON array of events; a body that is no JSON array gets 400. */
	private void storeEvents(HttpExchange ex, JSONObject account, String body) throws Exception {
		JSONArray batch;
		try {
			batch = new JSONArray(body);
		} catch (JSONException e) {
			reply(ex, 400, "text/plain", "not a JSON array");
			return;
		}
		int accountId = account.getInt("accountID");
		accountEvents.putIfAbsent(accountId, new CopyOnWriteArrayList<String>());
		for (int i = 0; i < batch.length(); i++) {
			events.add(batch.get(i).toString());
			accountEvents.get(accountId).add(batch.get(i).toString());
		}
		json(ex, new JSONArray());
	}

	/** Grades the recording of a LinePoster post against the line it names (Recognizer). */
	private void recognize(HttpExchange ex, byte[] body) throws Exception {
		Map<String, byte[]> parts = Recognizer.parts(body, ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] lineId = parts.get("dialogLineID");
		JSONObject line = lineId == null ? null : data.lines.get(Integer.valueOf(new String(lineId, "UTF-8").trim()));
		String xml;
		synchronized (results) {
			String url = BASE + "/recognizer/results/" + (results.size() + 1) + ".xml";
			xml = Recognizer.grade(parts.get("recordingFile"), line, url);
			results.add(xml);
		}
		reply(ex, 200, "text/xml; charset=utf-8", xml);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> form = new java.util.HashMap<String, String>();
		for (String pair : encoded == null || encoded.length() == 0 ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return form;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Percent-encoding of OAuth 1.0a (RFC 3986 unreserved characters kept). */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String newToken() {
		return new java.math.BigInteger(130, RANDOM).toString(32);
	}

	private static void json(HttpExchange ex, Object json) throws IOException {
		if (json == null) {
			reply(ex, 404, "text/plain", "not found");
		} else {
			reply(ex, 200, "application/json; charset=utf-8", json.toString());
		}
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		reply(ex, code, type, body.getBytes("UTF-8"));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
