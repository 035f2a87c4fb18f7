package com.galteren.audio.request;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes the audio request stream being sent to the recognizer
 */
public class RequestWriter extends RequestBase {
	OutputStream outp;
	
	public RequestWriter(OutputStream os) {
 		outp = os;
	}
	
	/** Initial header info */
	public void request(String nativeLanguage, int accountID, int sessionTypeID
			, int dialogID, int dialogLineID, long sessionTimestamp, long lineTimestamp, String ipAddress, String os
			, boolean transcript, boolean translation, int gain, int previousAudioLevelCount, int previousAverageVoiceLevel) throws IOException
	{
		// This field order is the wire format, so a reader must consume the same sequence. Strings
		// are length-prefixed and the rest are fixed width.
		writeMagic(HEAD);
		write(nativeLanguage);
		write(accountID);
		write(sessionTypeID);  // which type of recording this is
		write(dialogID);
		write(dialogLineID);  // line ID in the dialog
		write(sessionTimestamp);
		write(lineTimestamp);  // timestamp for current recording
		write(ipAddress);
		write(os);
		// Booleans travel as 4-byte ints, 1 or 0.
		write(transcript ? 1 : 0);
		write(translation ? 1 : 0);
		write(gain);
		write(previousAudioLevelCount);
		write(previousAverageVoiceLevel);
	}

	/** Writes a chunk with the timestamp and audio data */
	public void data(long timestamp, byte[] buf) throws IOException {
		writeMagic(DATA);
		// This is the length of the 8-byte timestamp that follows. A 320-byte buffer makes a
		// 344-byte chunk: 8 for the type, 4, 8, a 4-byte length, then 320.
		write(8); 
		write(timestamp);
		write(buf);
	}

	/** Marks the end of the audio stream */
	public void close() throws IOException {
 		// The marker goes out before closing so the reader can see where the audio ends.
 		writeMagic(EOF);
 		outp.close();
	}

	private void writeMagic(long chunkType) throws IOException {
		write(chunkType);
	}

	private void write(byte[] data) throws IOException {
		writeBytes(data);
	}

	private void write(String s) throws IOException {
		// Uses the platform default charset.
		write(s.getBytes());
	}

	private void write(int item) throws IOException {
		// ByteBuffer defaults to big-endian order.
		byte [] b = ByteBuffer.allocate(4).putInt(item).array();
		outp.write(b);
	}
	
	private void write(long item) throws IOException {
		byte [] b = ByteBuffer.allocate(8).putLong(item).array();
		outp.write(b);
	}

	private void writeBytes(byte[] data) throws IOException {
 		// The 4-byte length prefix means an empty array still writes four bytes.
 		write(data.length);
 		outp.write(data);
	}
}
