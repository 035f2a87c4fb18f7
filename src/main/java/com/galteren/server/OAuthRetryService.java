package com.galteren.server;

import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Hands out an OAuthService for a limited number of tries.
 * 
 */
public class OAuthRetryService {
	private OAuthService service;
	/**
	 * Two tries are allowed: the first is immediate, the second follows a 1 second pause, and the
	 * third returns null.
	 */
	private int count = 2;

	// The last HTTP response we got back from the server.
	private int lastHTTPResponse = -99;

	public OAuthRetryService(OAuthService service) {
		this.service = service;
	}

	public Token getAccessToken(Verifier verifier) {
		return service.getAccessToken(service.getRequestToken(), verifier);
	}

	public int getLastResponse() {
		return lastHTTPResponse;
	}

	public void setLastResponse(int code) {
		lastHTTPResponse = code;
	}

	/**
	 * Gives a null service if we've tried too many times.
	 * 
	 * @return
	 */
	public OAuthService getNextTry() {
		OAuthService returnService = null;
		// A null service tells the caller to stop retrying.
		if (count == 0) {
			returnService = null;
		} else {
			if (count != 2) {
				// An interrupt only shortens the pause and the try still proceeds.
				try {
					// Wait before trying again.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			count--;
			returnService = service;
		}
		return returnService;
	}
}
