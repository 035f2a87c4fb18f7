/*
 * Background thread that sums the sizes of a directory's entries and deletes the least recently
 * modified one when the total exceeds the cap.
 */
package com.galteren.audio;

import java.io.File;

public class DeleteOldAudioThread extends Thread {
	private File storageDirectory;
	/**
	 * 5,242,880 bytes; each run deletes at most one file.
	 */
	private final static long MAX_SIZE = 5 * 1024 * 1024;

	public DeleteOldAudioThread(File dir) {
		storageDirectory = dir;
	}

	@Override
	public void run() {
		File oldestFile = null;
		long dateOfOldestFile = Long.MAX_VALUE;
		long directorySize = 0;
		for (File f : storageDirectory.listFiles()) {
			directorySize += f.length();
			long date = f.lastModified();
			if (date < dateOfOldestFile) {
				dateOfOldestFile = date;
				oldestFile = f;
			}
		}
		if (directorySize > MAX_SIZE && oldestFile != null) {
			oldestFile.delete();
		}
	}
}
