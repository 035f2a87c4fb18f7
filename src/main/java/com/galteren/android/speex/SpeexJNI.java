/*
 * Holds one JSpeex encoder: init must run first, then encode takes one frame at a time until term
 * drops the encoder.
 */
package com.galteren.android.speex;

import org.xiph.speex.SpeexEncoder;

/**
 * The recorder's Speex encoder (wideband, 16 kHz mono), on JSpeex.
 */
public class SpeexJNI {
	private SpeexEncoder encoder;

	/**
	 * @param quality 0 to 10
	 */
	public void init(int quality) {
		encoder = new SpeexEncoder();
		// Mode 1 is wideband; the last argument is one channel.
		encoder.init(1, quality, 16000, 1);
	}

	/** Samples per frame: 320. */
	public int getFrameSize() {
		return encoder.getFrameSize();
	}

	/**
	 * One frame of 16-bit little-endian PCM in, one Speex packet out.
	 */
	public byte[] encode(byte[] pcm) {
		// pcm must be exactly one frame: 320 samples, 640 bytes.
		encoder.processData(pcm, 0, pcm.length);
		byte[] packet = new byte[encoder.getProcessedDataByteSize()];
		encoder.getProcessedData(packet, 0);
		return packet;
	}

	public void term() {
		encoder = null;
	}
}
