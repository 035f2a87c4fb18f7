/*
 * Starts a MediaPlayer and lets its completion listener release it, so the caller holds nothing.
 * The resource path prepares synchronously through create; the URL path prepares asynchronously
 * and starts once prepared.
 */
package com.galteren.audio.player;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a sound once, without waiting for it, and releases the player when it ends. Failures are
 * only printed: a sound that can't be played is skipped.
 */
public class SimpleMediaPlayer {

	/** A raw resource. */
	public static void play(Context context, int resId) {
		MediaPlayer mp = MediaPlayer.create(context, resId);
		// create returns null when the resource can't be played, and the sound is then skipped.
		if (mp != null) {
			start(mp);
		}
	}

	/** A URL or a file: URI, streamed. */
	public static void play(Context context, String url) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(url);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					start(mp);
				}
			});
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
		}
	}

	private static void start(MediaPlayer mp) {
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}
}
