package com.galteren.audio.request;

import android.net.http.AndroidHttpClient;

import com.galteren.audio.recognizer.SpeakResult;
import com.galteren.util.GA;
import com.galteren.util.HttpClientHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Posts recorded audio to the recognizer along with related info and parses the
 * response into a SpeakResult. The pending request can be cancelled.
 */
public class LinePoster {
	/**
	 * Shared by all instances. It formats the session and line keys and also parses the session
	 * key back in getStreamName, so both directions use the same pattern and zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
	private String recognizerUrl = null;
	private String sessionTime;
	private String userLanguage;
	private int accountId;
	private HttpPost post;
	private File oggFile;
	
	static {
		// Keys are in UTC, so a given start time yields the same key whatever the device zone.
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	public LinePoster(File oggFile, String recognizerUrl, long startDialogMillis, int accountId, 
			String userLanguage) {
		this.oggFile = oggFile;
		// Fixed once per poster, so every line posted through it shares one session key.
		this.sessionTime = DATE_FORMAT.format(new Date(startDialogMillis));
		this.accountId = accountId;
		this.userLanguage = userLanguage;
		this.recognizerUrl = recognizerUrl;
	}
	
	/** Aborts the pending request */
	public void cancel() {
		if (post != null) {
			post.abort();
		}
	}
 	
	/**
	 * Posts the audio and related info to the recognizer.
	 */
 	public SpeakResult post(int dialogID, int dialogLineID) {
		// Stays null on a timeout, on any other exception, or when the response has no body, so
		// callers must handle null.
		SpeakResult sr = null;
		AndroidHttpClient httpClient = null;
		MultipartEntity reqEntity = new MultipartEntity();

		try {
			GA.startSpeedTracking("Response");
			reqEntity = setRequestEntityParts(reqEntity, dialogID, dialogLineID);

			// Setup the client, post, and entity and send it to get a result
			httpClient = HttpClientHelper.open(null);
			// Kept in a field so cancel() can abort this request while it runs.
			post = new HttpPost(recognizerUrl);
			post.setEntity(reqEntity);

			HttpResponse response = HttpClientHelper.executeWithRetries(httpClient, post);
			HttpEntity resEntity = response.getEntity();
			// Reached only after a response arrives, so failed requests are never timed.
			GA.stopSpeedTracking("Recognizer", "Response", recognizerUrl);

			// Retrieve the speak result from the server's response
			if (resEntity != null) {
				sr = SpeakResult.parseXml(resEntity.getContent());
			}

		} catch (SocketTimeoutException ste) {
			// the request timed out
			GA.trackEvent(null, "1:Android.Record", "RecordMaxSpeechTimeout", "dialogLineID: " + dialogLineID, 1L);

		} catch(Exception e) {
			e.printStackTrace();

		} finally {
			// Runs on every path, including timeouts and parse failures.
			HttpClientHelper.close(httpClient);
		}
		
		return sr;
	}

	/**
	 * Adds all the needed request parts and files to the request entity.
	 */
	private MultipartEntity setRequestEntityParts(MultipartEntity reqEntity, int dialogID, int dialogLineID) 
			throws FileNotFoundException, UnsupportedEncodingException {
		// Taken on each post, unlike sessionTime, so each line gets its own key.
		String lineTime = DATE_FORMAT.format(new Date()); // when the actual line of dialog was recorded
		String sessionTypeID = Integer.toString(1);
		String streamName = getStreamName(Integer.toString(accountId), sessionTime, sessionTypeID, Integer.toString(dialogID), Integer.toString(dialogLineID));

		// add the request parts
		addPart(reqEntity, "fileType", "ogg"); 
		addPart(reqEntity, "streamName", streamName); 
		addPart(reqEntity, "sessionTimeKey", sessionTime); 
		addPart(reqEntity, "sessionLineTimeKey", lineTime); 
		addPart(reqEntity, "accountID", accountId); 
		addPart(reqEntity, "sessionTypeID", 1); 
		addPart(reqEntity, "dialogLineID", dialogLineID); 
		addPart(reqEntity, "dialogID", dialogID); 
		addPart(reqEntity, "tunneling", false); 
		addPart(reqEntity, "clientIP", "127.0.0.1");
		addPart(reqEntity, "os", "Android"); 
		addPart(reqEntity, "transcript", true); 
		addPart(reqEntity, "translation", true); 
		addPart(reqEntity, "nativeLanguage", userLanguage); 
		
		// add the files
		reqEntity.addPart("recordingFile", new FileBody(oggFile));

		return reqEntity;
	}
	
	/** Adds a request part to the entity with the name and value provided */
	private void addPart(MultipartEntity entity, String name, Object val) throws UnsupportedEncodingException {
		// Values go through toString, so ints and booleans are sent as text such as "1" or "true".
		// A null value throws, which post() catches and turns into a null result.
		entity.addPart(name, new StringBody(val.toString())); 
	}

	/** Builds the stream name of the Ogg file from the recording info */
	public static String getStreamName(String accountID, String sessionTimeKey, String sessionTypeID, String dialogID, String lineID) {
		SimpleDateFormat formatter = new SimpleDateFormat("/yyyy/MM/dd/", Locale.US);
		String streamName = "";

		// appends the last three chars of the account id in reverse, padded with zeros
		// ex. account id: 1234567 -> streamname: 765
		String lastThree = accountID;
		if(accountID.length() > 3) // take the last three chars
			lastThree = accountID.substring(accountID.length() - 3);
		StringBuffer sb = new StringBuffer(lastThree);
		String formattedAccountId = sb.reverse().toString();
		// Pads on the right: "42" reverses to "24" and becomes "240", and an empty id becomes
		// "000".
		while(formattedAccountId.length() < 3) {
			formattedAccountId += 0;
		}
		streamName += formattedAccountId;

		// appends the short date as /yyyy/MM/dd/
		try {
			streamName += formatter.format(DATE_FORMAT.parse(sessionTimeKey));
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable session key yields null rather than a partial name.
			return null;
		}
		
		// finally add the rest of the stream name pieces
		streamName += accountID + "/";
		streamName += sessionTimeKey + "_";
		streamName += accountID + "_";
		streamName += sessionTypeID + "_";
		streamName += dialogID + "_";
		streamName += lineID;
		
		return streamName;
	}
}
