/*
 * Starts a recording session: builds a Recorder, shows a RecordDialogFragment with the line's
 * text, and forwards recorder status to the caller's listener. Volume samples are smoothed and
 * posted through a Handler to pulse the dialog's ring view, and a delayed task presses Done after
 * a set time. stopRecording dismisses the dialog and stops the recorder; clearing the dialog field
 * makes later pulses and the timer do nothing.
 */
package com.galteren.audio;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.galteren.audio.recognizer.SpeakResult;
import com.galteren.data.models.InternalModels;
import com.galteren.util.Config;

import java.io.File;

public class RecordDialog {
	private RecordDialogFragment dialog;
	private Recorder recorder;
	private int lastVolume;
	private VolumeListener volumeListener;
	private Handler handler;

	private RecordDialog() {
		lastVolume = 0;
		// Halves the level, then lets it rise at once but fall by at most 1 per sample; e.g. last
		// 10 and new 4 give diff -1, last 9 and pulse(-12), while last 10 and new 20 give
		// pulse(120).
		volumeListener = new VolumeListener() {
				@Override
				public void volumeChanged(int volume) {
					volume = volume / 2;
					if (lastVolume != volume) {
						int diff = volume - lastVolume;
						if (diff < -1) {
							diff = -1;
						}
						lastVolume += diff;
						final int finalDiff = diff * 12;

						handler.post(new Runnable() {

								@Override
								public void run() {
									if (dialog != null) {
										dialog.pulse(finalDiff);
									}
								}

							});
					}
				}
			};
		// The Handler binds to the looper of the thread running the constructor, so pulses and the
		// timer run there rather than on the recorder's writer thread.
		handler = new Handler();
	}

	public RecordDialogFragment getDialog() {
		return dialog;
	}

	public Recorder getRecorder() {
		return recorder;
	}

	public static RecordDialog show(FragmentActivity activity, File file,
			final StatusListener listener, int dialogId,
			InternalModels.Line line, long sessionTime, int accountId,
			String userLang, final int postRecordTime) {
		final RecordDialog rd = new RecordDialog();
		
		Recorder tmpRecorder = null;
		try {
			tmpRecorder = new Recorder(dialogId, line.getId(), sessionTime, accountId, userLang, Config.getRecognizerUrl(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If construction threw or the microphone is not initialized, the listener gets an error,
		// no dialog is shown and null is returned.
		if(tmpRecorder != null && tmpRecorder.isInitialized()) {
			rd.recorder = tmpRecorder;
			rd.recorder.setVolumeListener(rd.volumeListener);
			Bundle args = new Bundle(1);
			args.putString(RecordDialogFragment.TEXT_KEY, line.getText());
			final RecordDialogFragment fragment = new RecordDialogFragment();
			fragment.setArguments(args);
			fragment.show(activity.getSupportFragmentManager(), "Recording");
			rd.dialog = fragment;
			
			tmpRecorder.start(file, new StatusListener() {

					@Override
					public void onError(String error) {
						// Errors close the dialog before forwarding; completion and cancel are
						// forwarded without dismissing it.
						fragment.dismiss();
						listener.onError(error);
					}

					@Override
					public void onComplete(SpeakResult result) {
						listener.onComplete(result);
					}

					@Override
					public void onCancel() {
						listener.onCancel();
						
					}

				});
			rd.startTimer(postRecordTime);
		}
		else {
			listener.onError("Cannot initialize audio recording");
			return null;
		}

		return rd;
	}

	public void stopRecording(boolean cancel) {
		if (dialog != null && dialog.getDialog() != null) {
			dialog.dismiss();
		}

		recorder.stop(cancel);
		dialog = null;
	}

	/**
	 * After time milliseconds, presses the dialog's positive button through its listener, as if
	 * the user tapped Done.
	 */
	private void startTimer(int time) {
		handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialog != null) {
						dialog.getListener().positiveDialogClick(dialog);
					}
				}

			}, time);
	}
}
