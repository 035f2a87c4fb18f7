/*
 * Plays one slice at a time. start prepares synchronously, seeks and starts playback. Whichever
 * comes first of the file's end, the timer for the slice length or an exception then calls finish
 * exactly once.
 */
package com.galteren.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a slice of an audio file (the dialog's slow audio) from startMs to endMs, then releases
 * the player and tells the listener, which hears of a failure the same way.
 */
public class ECMediaPlayer {
	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable stop = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	public void start(Context context, String path, MediaPlayer.OnCompletionListener listener, int startMs, int endMs) {
		this.listener = listener;
		player = new MediaPlayer();
		try {
			player.setDataSource(context, Uri.parse(path));
			player.prepare();
			player.seekTo(startMs);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			player.start();
			// Example: startMs 2000 and endMs 5500 stop after 3500 ms; an endMs before startMs
			// gives 0 and stops at once.
			handler.postDelayed(stop, Math.max(0, endMs - startMs));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	private void finish() {
		handler.removeCallbacks(stop);
		if (player != null) {
			MediaPlayer mp = player;
			// Clearing the field first makes a second finish call do nothing, so the listener
			// hears once, and it is handed the already released player.
			player = null;
			try {
				if (mp.isPlaying()) {
					mp.stop();
				}
			} catch (IllegalStateException e) {
				// not started
			}
			mp.release();
			listener.onCompletion(mp);
		}
	}
}
