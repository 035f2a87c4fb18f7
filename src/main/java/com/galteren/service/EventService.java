/*
 * Sends queued events to the server in two phases on a background thread, once a network
 * connection and a current account are both present. The first phase takes batches from EventQueue
 * until an empty batch comes back. Each batch is removed if it was sent, or marked for retry if it
 * was not. The second phase resends retry entries one at a time and waits with exponential backoff
 * after each failure. It stops after four hours, or when no retry entries remain.
 */
package com.galteren.service;

import android.content.Context;
import android.util.Log;

import com.galteren.account.AccountAccess;
import com.galteren.data.events.EventQueue;
import com.galteren.data.models.InternalModels;
import com.galteren.server.EventServer;
import com.galteren.util.ContextRunnable;
import com.galteren.util.GA;
import com.galteren.util.NetworkHelper;

import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

public class EventService implements ContextRunnable {

	/**
	 * The flag is static because ECService creates a new instance on every pass. It keeps a second
	 * sending thread from starting while one is active. Every exit path sets it back to false.
	 */
	private static boolean running = false;

	public void run(Context context) {

		if (!running) {
			running = true;

			final Context appContext = context.getApplicationContext();

			// Without a connection or an account, the flag is reset at once and nothing is sent.
			if (NetworkHelper.verifyConnection(appContext) && AccountAccess.getCurrentAccount(appContext) != null) {
				new Thread() {
					public void run() {

						List<InternalModels.EventLogEntry> events = EventQueue.getNextEventBatch(appContext);

						while (events.size() > 0) {
							try {
								boolean isSent = EventServer.sendEvent(appContext, events);

								if (isSent) {
									EventQueue.remove(appContext, events);
								} else {
									EventQueue.retry(appContext, events);
								}

							} catch (AuthenticationException e) {
								e.printStackTrace();
								// An authentication failure ends the whole thread, so the retry
								// phase is skipped as well.
								GA.trackEvent(null, "1:Android.EventService", "SendFailedAuthenticationException", "accountId: ?", 1l);
								running = false;
								return;
							} catch (JSONException e) {
								e.printStackTrace();
								// A batch that fails JSON handling is marked for retry, and the
								// loop goes on to the next batch.
								EventQueue.retry(appContext, events);
								GA.trackEvent(null, "1:Android.EventService", "SendFailedJSONException", "events: " + events, 1l);
							}

							events = EventQueue.getNextEventBatch(appContext);
						}

						int retryCounter = 0;
						final int maxRetryToDecay = 8;

						final long oneSecond = 1000;
						final long oneMinute = 60 * oneSecond;
						final long oneHour   = 60 * oneMinute;
						final long maxRetryHours = 4 * oneHour;

						long start = System.currentTimeMillis();

						// now pick up stuff from event log and try sending it again
						List<InternalModels.EventLogEntry> eventsToRetry = EventQueue.getEventsToRetry(appContext);
						while (eventsToRetry != null && eventsToRetry.size() > 0) {
							// The four-hour cap is measured from the start of the retry phase and
							// is checked only between rounds, so a round that is already running
							// is allowed to finish.
							if (System.currentTimeMillis() - start >= maxRetryHours) {
								break;
							}

							for (InternalModels.EventLogEntry ele: eventsToRetry) {
								try {

									boolean isSent = EventServer.sendEvent(appContext, ele.getJson());

									if (isSent) {
										EventQueue.remove(appContext, ele);
										retryCounter = 0;
									} else {
										// back off exponentially, then fetch the retry list again
										Log.d(getName(), "retryCounter: " + retryCounter);
										// The wait is 2^retryCounter seconds: 1 s, 2 s, 4 s and so
										// on. The counter stops growing at 8, so the longest wait
										// is 256 s. A successful send resets the counter to 0.
										long waitTime =  (long)Math.pow(2, retryCounter) * oneSecond;
										Log.d(getName(), "waitTime: " + waitTime);
										Thread.sleep(waitTime);
										if (retryCounter < maxRetryToDecay) {
											retryCounter++;
										}
										// Leaving the for loop after a failure makes the outer
										// loop fetch the retry list again.
										break;
									}

								} catch (AuthenticationException e) {
									e.printStackTrace();
									running = false;
									return;
								} catch (JSONException e) {
									e.printStackTrace();
									// An entry that fails JSON handling is dropped and not
									// retried.
									EventQueue.remove(appContext, ele);
								} catch (InterruptedException e) {
									e.printStackTrace();
									// An interrupt ends the current round, and the retry list is
									// fetched again.
									break;
								}
							}

							eventsToRetry = EventQueue.getEventsToRetry(appContext);
						}
						running = false;
					}
				}.start();
			} else {
				running = false;
			}
		}
	}
}
