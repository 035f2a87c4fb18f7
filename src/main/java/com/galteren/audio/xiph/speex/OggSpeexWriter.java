/*
 * Adds nothing to JSpeex's writer; the constructor passes every argument straight through.
 */
package com.galteren.audio.xiph.speex;

/**
 * JSpeex's Ogg Speex file writer under the name the recorder uses.
 */
public class OggSpeexWriter extends org.xiph.speex.OggSpeexWriter {

	/**
	 * @param mode 0 narrowband, 1 wideband, 2 ultra-wideband
	 * @param nframes Speex frames per Ogg packet
	 */
	public OggSpeexWriter(int mode, int sampleRate, int channels, int nframes, boolean vbr) {
		super(mode, sampleRate, channels, nframes, vbr);
	}
}
