/*
 * Static helpers for the external storage tree: the base and temporary paths, file-name splitting
 * on '/' and '.', copying handed to FileUtils, and timestamped photo names.
 */
package com.norvarex.api;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The app's files on external storage: <sdcard>/norvarex, images under res/, downloads under temp/. */
public class FileHelper {

	/** The base directory, made with its res/ when missing. */
	public static String getBasePath() throws IOException {
		File base = new File(Environment.getExternalStorageDirectory(), "norvarex");
		File res = new File(base, "res");
		// mkdirs returns false when the directory already exists, so isDirectory decides whether
		// that counts as a failure.
		if (!res.mkdirs() && !res.isDirectory()) {
			throw new IOException("cannot create " + res);
		}
		return base.getPath();
	}

	/** Where downloads go first, ending with "/". */
	public static String getTempPath() {
		try {
			return getBasePath() + "/temp/";
		} catch (IOException e) {
			// When the base tree cannot be made, the JVM's temp directory is used instead.
			return System.getProperty("java.io.tmpdir") + "/";
		}
	}

	public static boolean checkFileExists(String path) {
		return new File(path).exists();
	}

	public static String getFileName(String path) {
		// A path without '/' gives the whole path, because lastIndexOf returns -1 and substring
		// then starts at 0.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The file name without its extension. */
	public static String getFileNameNoFormat(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static int CopySdcardFile(String fromFile, String toFile) {
		return FileUtils.CopySdcardFile(fromFile, toFile);
	}

	public static String getPhotoFilename(Date date) {
		// The quoted IMG is literal text; for example, a time of 14:05:09 gives a name ending in
		// _140509.jpg.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(date) + ".jpg";
	}
}
