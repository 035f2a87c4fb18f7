/*
 * Maps folder and file names to paths under the app's external files directory, fills such a path
 * from a URL, and trims a folder to a number of files. Every path goes through getLocalFolder, so
 * the folder exists before anything is written into it.
 */
package com.galteren.data.download;

import android.content.Context;
import android.os.Environment;

import com.galteren.util.GA;
import com.galteren.util.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Media and temporary files in the app's folders on external storage.
 */
public class Download {

	public static boolean isExternalStorageAvailable() {
		// A read-only mount reports another state, so it counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
	}

	/**
	 * The named folder, created if missing.
	 */
	public static File getLocalFolder( Context context, String name ) {
		File folder = new File( context.getExternalFilesDir( null ), name );
		// The result of mkdirs is ignored; it is false for an existing folder too.
		folder.mkdirs();
		return folder;
	}

	public static File getLocalFile( Context context, String folder, String filename ) {
		return new File( getLocalFolder( context, folder ), filename );
	}

	/**
	 * Downloads url straight into the file, so a reader can follow it as it grows. Returns the
	 * file's URI, or url itself when the download failed. The flag is not used.
	 */
	public static String get( Context context, String folder, String url, String filename, boolean flag ) {
		File file = getLocalFile( context, folder, filename );
		try {
			URLConnection connection = new URL( url ).openConnection();
			connection.setConnectTimeout( HttpClientHelper.CONNECTION_TIMEOUT );
			connection.setReadTimeout( HttpClientHelper.DATA_TIMEOUT );
			InputStream in = connection.getInputStream();
			// An existing file of that name is truncated and overwritten.
			OutputStream out = new FileOutputStream( file );
			byte[] buffer = new byte[8192];
			int n;
			while ( ( n = in.read( buffer ) ) != -1 ) {
				out.write( buffer, 0, n );
			}
			out.close();
			in.close();
			return file.toURI().toString();
		} catch ( Exception e ) {
			e.printStackTrace();
			// A partly written file is deleted, so no truncated copy stays under the name.
			file.delete();
			GA.trackEvent( null, GA.EVENT_DOWNLOAD_ERROR, GA.EVENT_DOWNLOADFAILED_ASSET_ACTION, url, 1L );
			return url;
		}
	}

	/**
	 * Keeps the max most recently modified files of the folder and deletes the others.
	 */
	public static void removeLeastRecentlyUsedFilesFromFolder( Context context, String folder, int max ) {
		File[] files = getLocalFolder( context, folder ).listFiles();
		if ( files == null || files.length <= max ) {
			return;
		}
		Arrays.sort( files, new Comparator<File>() {
			public int compare( File a, File b ) {
				// b before a sorts newest first; with max 3 and 5 files, the two oldest, at
				// indices 3 and 4, are deleted.
				return Long.compare( b.lastModified(), a.lastModified() );
			}
		} );
		for ( int i = max; i < files.length; i++ ) {
			files[i].delete();
		}
	}
}
