/*
 * Creates an AndroidHttpClient with fixed connection and socket timeouts, runs requests with one
 * retry after a pause, and closes clients null-safely. executeWithRetries makes up to
 * MAX_NUM_TRIES attempts and retries on a thrown exception or on any status other than 200.
 */
package com.galteren.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientHelper {
	/**
	 * Milliseconds: 2.5 s to connect and 10 s of socket inactivity while reading.
	 */
	public static final int CONNECTION_TIMEOUT = 2500;
	public static final int DATA_TIMEOUT = 10000;
	public static final int MAX_NUM_TRIES = 2;
	public static final int SLEEP_BETWEEN_TRIES = 1000;
	private static final String USER_AGENT = "GalteRen Android Library 1234.1234";

	public static AndroidHttpClient open(Context context) {
	    AndroidHttpClient http = AndroidHttpClient.newInstance(USER_AGENT, context);
	    HttpConnectionParams.setConnectionTimeout(http.getParams(), CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(http.getParams(), DATA_TIMEOUT);
	    return http;
	}
	
	/**
	 * Only the last attempt decides the outcome: if it threw, that exception is rethrown; if it
	 * returned a non-200 status, that response is returned, because a non-OK reply clears any
	 * earlier exception. E.g. an IOException then a 503 returns the 503 response, so callers must
	 * check the status. An interrupt during the pause propagates as InterruptedException.
	 */
	public static HttpResponse executeWithRetries(HttpClient client, HttpUriRequest request) throws Exception {
		HttpResponse response = null;
		Exception ex = null;

		for (int tries = 0; tries < MAX_NUM_TRIES; tries++) {
			if (tries > 0) {
				// Give the network a break in case it was a transient error
				Thread.sleep(SLEEP_BETWEEN_TRIES);
			}
			try {
				// The parameter is declared HttpClient, so any non-null client takes the else
				// branch to NBSInstrumentation.execute.
				if (!(client instanceof HttpClient)) {
					response = client.execute(request);
				} else {
					//NetworkBenchMark
					response = NBSInstrumentation.execute(client, request);
				}
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					ex = null;
					// A response that another attempt replaces is read to its end, which frees its connection.
					if (tries < MAX_NUM_TRIES - 1 && response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
					continue;
				}
				return response;

			} catch (Exception e) {
				ex = e;
			}
		}
		if (ex != null) {
			throw ex;
		}
		return response;
	}
	
	public static void close(AndroidHttpClient http) {
		if (http != null) {
			http.close();
		}
	}
}
