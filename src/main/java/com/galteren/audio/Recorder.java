/*
 * Captures 16 kHz mono 16-bit PCM from the microphone, writing raw bytes to a file while encoding
 * each frame with Speex into an Ogg .spx file beside it, then uploads that file and reports the
 * result. start launches the writer thread; stop flips volatile flags that end its loop. After a
 * clean read the writer releases the microphone and codec and starts the upload thread, whose
 * result goes to the StatusListener unless cancelled. Both threads are fields started once, so
 * each Recorder records a single time.
 */
package com.galteren.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galteren.android.speex.SpeexJNI;
import com.galteren.audio.recognizer.SpeakResult;
import com.galteren.audio.request.LinePoster;
import com.galteren.audio.request.RequestWriter;
import com.galteren.audio.xiph.speex.OggSpeexWriter;
import com.galteren.util.GA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

public class Recorder {

	public static final int SAMPLERATE = 16000;
	private static final int CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Smallest buffer AudioRecord accepts for this format; the constructor requests twice this.
	 */
	private static final int BUFFER_SIZE = AudioRecord.
			getMinBufferSize(SAMPLERATE, CHANNELS, ENCODING);

	// Main Audio Stream
	private AudioRecord audioRecord;
	private SpeexJNI speex;
	private File file;
	/**
	 * Set false only by stop; volatile so the writer thread sees the change.
	 */
	private volatile boolean recording = true;
	/**
	 * When true, the writer skips draining after stop, and the upload and completion callback are
	 * suppressed.
	 */
	private volatile boolean cancel = false;
	private LinePoster poster = null;
	private File oggFile;
	private StatusListener listener;
	private String uploadUrl = null;
	private VolumeListener volumeListener = null;

	private int dialogId;
	private int lineId;
	private long sessionTime;
	private String userLang;
	private int accountId;
	
	Recorder(int dialogId, int lineId, long sessionTime, int accountId,
			         String userLang, String uploadUrl) throws Exception {

		// Initialize Audio
		this.dialogId = dialogId;
		this.lineId = lineId;
		this.sessionTime = sessionTime;
		this.accountId = accountId;
		this.userLang = userLang;
		this.uploadUrl = uploadUrl;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLERATE, CHANNELS, ENCODING, 2 * BUFFER_SIZE);

		// Initialize codec
		speex = initSpeex();
	}
	
	boolean isInitialized(){
		return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	/**
	 * Starts recording and encoding the sound at the same time. The encoded
	 * audio is posted once recording ends.
	 */
	void start(File file, StatusListener listener) {
		this.listener = listener;
		this.file = file;
		// Start Recording
		audioRecord.startRecording();

		// A Thread can be started only once, so a second start call throws
		// IllegalThreadStateException.
		writer.start();
	}

	Thread writer = new Thread() {

		public void run() {

			OggSpeexWriter encoder = null;
			try {
				encoder = initOggWriter();
			} catch (IOException e) {
				e.printStackTrace();
				error("Could not initialize ogg speex writer.");
				return;
			}

			int dataIndex = 0;
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				error("Could not write to audio file");
				return;
			}
			boolean sendingStreamedAudio = false;
			HttpURLConnection connection = null;
			boolean error1 = false;
			int readSamples = 0;
			// One frame in bytes is the frame size in samples times 2 bytes per 16-bit sample,
			// e.g. 320 samples give 640 bytes; buffer holds two frames so a read always fits after
			// a partial frame.
			byte[] encodedSpeex = new byte[speex.getFrameSize() * 2];
			byte[] buffer = new byte[encodedSpeex.length * 2];
			RequestWriter writer = null;
			Exception readError = null;
			int totalRead = 0;
			GA.startSpeedTracking("RecordEncodeUpload");
			try {
				// After stop, reading continues while the last read still returned data, draining
				// buffered audio, unless the stop was a cancel.
				while (recording || (readSamples > 0 && !cancel)) {
					readSamples =
							audioRecord.read(buffer, dataIndex, encodedSpeex.length);
					totalRead += readSamples;
					if (readSamples > 0) {
						outputStream.write(buffer, dataIndex, readSamples);
						// The absolute value of the last byte read stands in for the current
						// level.
						updateVolumeIndicator(buffer[dataIndex + readSamples - 1]);
						dataIndex += readSamples;
						// With a full frame, encode its bytes and shift the rest down; e.g. frame
						// 640 and dataIndex 700 leave 60 bytes at the start and dataIndex 60.
						if (dataIndex >= encodedSpeex.length) {
							System.arraycopy(buffer, 0, encodedSpeex, 0,
											 encodedSpeex.length);
							if (!encodeAndWriteSpeex(encodedSpeex,
											encoder, writer)) {
									sendingStreamedAudio =
											false;
									writer = null;
								}
						
							System.arraycopy(buffer, encodedSpeex.length, buffer,
									         0, dataIndex - encodedSpeex.length);
							dataIndex = dataIndex - encodedSpeex.length;
						}
					}
				}
				// A trailing partial frame is zero-padded so the encoder always gets fixed-size
				// input.
				if(dataIndex > 0) {
					System.arraycopy(buffer, 0, encodedSpeex, 0,
							         dataIndex);
					Arrays.fill(encodedSpeex, dataIndex, encodedSpeex.length, (byte) 0);
					if (!encodeAndWriteSpeex(encodedSpeex,
							                 encoder, writer)) {
						sendingStreamedAudio =
								false;
						writer = null;
					}
				
				}
			} catch (IOException e) {
				e.printStackTrace();
				readError = e;
			}

			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				encoder.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (sendingStreamedAudio) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (error1) {
				int rc = 0;
				try {
					rc = connection.getResponseCode();
					String m = connection.getResponseMessage();
				} catch (Exception e) {
				}

				try {
					InputStream is = connection.getInputStream();
					int ch = 0;
					StringBuffer sb = new StringBuffer(256);
					ch = is.read();
					while (ch != -1) {
						sb.append((char) ch);
						ch = is.read();
					}
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					InputStream is = connection.getErrorStream();
					int ch = 0;
					StringBuffer sb = new StringBuffer(256);
					ch = is.read();
					while (ch != -1) {
						sb.append((char) ch);
						ch = is.read();
					}
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				connection.disconnect();
			}
			GA.stopSpeedTracking("Recognizer", "RecordEncodeUpload", totalRead+" bytes");
			// Only a clean read releases resources here and starts the upload; an IOException goes
			// through error, which releases them and reports the message.
			if(readError == null) {
				Recorder.this.close();
				if (!cancel) {
					postThread.start();
				}
			}
			else {
				error("Problem reading audio.");			
			}
		}

	};

	/**
	 * Posts the .spx file with the stored session data and gives the result to the listener on
	 * this background thread, unless stop was called with cancel meanwhile.
	 */
	private Thread postThread = new Thread() {
		public void run() {
			poster = new LinePoster(oggFile, uploadUrl, sessionTime, accountId, userLang);
			SpeakResult result = poster.post(dialogId, lineId);

			if (!cancel) {
				listener.onComplete(result);
			}
			
		};
	};

	/**
	 * Ends the writer loop; with cancel it also aborts a running upload and calls onCancel on the
	 * caller's thread. An IllegalStateException from stopping the microphone is logged and
	 * ignored.
	 */
	public void stop(boolean cancel) {
		recording = false;
		this.cancel = cancel;

		if (audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
		}
		if (cancel) {
			if (poster != null) {
				poster.cancel();
			}
			listener.onCancel();
		}
	}

	/**
	 * Nulls the microphone and codec after releasing them, so getState then reports stopped.
	 */
	private void close() {
		audioRecord.release();
		audioRecord = null;
		speex.term();
		speex = null;
	}
	
	private void error(String error){
		close();
		listener.onError(error);
	}

	int getState() {
		return audioRecord == null ? AudioRecord.RECORDSTATE_STOPPED :
			audioRecord.getRecordingState();
	}

	void setVolumeListener(VolumeListener vl) {
		volumeListener = vl;
	}

	private void updateVolumeIndicator(byte lastByteRead) {
		if (volumeListener != null) {
			volumeListener.volumeChanged(Math.abs(lastByteRead));
		}
	}

	public void cleanup() {
		oggFile.delete();
	}

	/**
	 * Encodes one frame through JNI and writes it as one Ogg packet; a write IOException
	 * propagates to the read loop.
	 */
	private boolean encodeAndWriteSpeex(byte[] buffer, OggSpeexWriter encoder, 
			RequestWriter writer) throws IOException {
		buffer = speex.encode(buffer);
		encoder.writePacket(buffer, 0, buffer.length);
		return true;
	}

	/**
	 * Opens the .spx file beside the raw file by replacing the text after the last dot, e.g.
	 * rec.pcm becomes rec.spx; a path without a dot just gets .spx appended.
	 */
	private OggSpeexWriter initOggWriter() throws IOException {
		// Create writer
		OggSpeexWriter encoder =
				new OggSpeexWriter(1, SAMPLERATE, 1, 1, true);

		String encoderPath = file.getAbsolutePath();

		// If has extension
		int index = encoderPath.lastIndexOf('.');
		if (index != -1) {
			encoderPath = encoderPath.substring(0, index);
		}

		// Speex file sits next to the raw audio file
		encoderPath = encoderPath + ".spx";
		oggFile = new File(encoderPath);

		encoder.open(oggFile);
		encoder.writeHeader("GalteRen");

		return encoder;
	}

	private SpeexJNI initSpeex() {
		SpeexJNI speex = new SpeexJNI();
		int bandmode = 10;
		speex.init(bandmode);
		return speex;
	}
}
