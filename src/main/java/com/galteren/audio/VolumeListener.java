/*
 * Receives a level value, the absolute value of one recorded byte, while recording.
 */
package com.galteren.audio;

public interface VolumeListener {
	void volumeChanged(int value);
}
