/*
 * Reads the id file from internal storage, writing a random UUID first when it is missing; static
 * synchronized keeps two first calls in one process from each writing an id.
 */
package com.galteren.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on first use and kept in a file, so it stays the same for this installation.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	public static synchronized String id( Context context ) {
		File file = new File( context.getFilesDir(), INSTALLATION );
		try {
			if ( !file.exists() ) {
				FileOutputStream out = new FileOutputStream( file );
				out.write( UUID.randomUUID().toString().getBytes( "UTF-8" ) );
				out.close();
			}
			RandomAccessFile in = new RandomAccessFile( file, "r" );
			byte[] bytes = new byte[(int) in.length()];
			in.readFully( bytes );
			in.close();
			return new String( bytes, "UTF-8" );
		} catch ( Exception e ) {
			// Any I/O failure is rethrown unchecked, so a caller never gets a fallback id.
			throw new RuntimeException( e );
		}
	}
}
