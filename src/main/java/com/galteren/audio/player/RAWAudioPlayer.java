/*
 * Streams raw PCM straight from the file into an AudioTrack in MODE_STREAM inside run, turning the
 * millisecond range into byte offsets clamped to the file length. The listener is called on this
 * player thread, not the main thread, once playback ends or fails.
 */
package com.galteren.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galteren.audio.Recorder;
import com.galteren.audio.StatusListener;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Plays a recording as the Recorder writes it (16 kHz mono 16-bit PCM) from startMs to endMs (-1:
 * to the end) on its own thread, then reports onComplete(null), or onError.
 */
public class RAWAudioPlayer extends Thread {
	/** Bytes of PCM per millisecond: 16 samples of 2 bytes. */
	private static final int BYTES_PER_MS = Recorder.SAMPLERATE / 1000 * 2;

	private File file;
	private StatusListener listener;
	private long startMs;
	private long endMs;

	public RAWAudioPlayer(File file, StatusListener listener, long startMs, long endMs) {
		this.file = file;
		this.listener = listener;
		this.startMs = startMs;
		this.endMs = endMs;
	}

	@Override
	public void run() {
		AudioTrack track = null;
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			// Example: startMs 1500 is byte 48000 at 32 bytes per ms; a start past the end clamps
			// to the file length and plays nothing.
			long from = Math.min(startMs * BYTES_PER_MS, in.length());
			long to = endMs == -1 ? in.length() : Math.min(endMs * BYTES_PER_MS, in.length());
			int bufferSize = AudioTrack.getMinBufferSize(Recorder.SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
					Recorder.ENCODING);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, Recorder.SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
					Recorder.ENCODING, bufferSize, AudioTrack.MODE_STREAM);
			track.play();
			byte[] buffer = new byte[bufferSize];
			// Clearing the low bit keeps the read on a 2-byte sample boundary; an odd offset would
			// pair bytes of two different samples.
			in.seek(from & ~1);
			for (long left = to - (from & ~1); left > 0; ) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n <= 0) {
					break;
				}
				track.write(buffer, 0, n);
				left -= n;
			}
			in.close();
			track.stop();
		} catch (Exception e) {
			listener.onError(String.valueOf(e.getMessage()));
			return;
		} finally {
			if (track != null) {
				track.release();
			}
		}
		listener.onComplete(null);
	}
}
