/*
 * Outcomes of a recording: an error message, an uploaded recognition result, or cancellation.
 */
package com.galteren.audio;

import com.galteren.audio.recognizer.SpeakResult;

public interface StatusListener {
	void onError(String error);
	
	void onComplete(SpeakResult result);

	void onCancel();
}
