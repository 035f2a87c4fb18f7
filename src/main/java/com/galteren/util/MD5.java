/*
 * Digests the string with MessageDigest and prints each byte as hex; any failure, a null input
 * included, becomes a RuntimeException.
 */
package com.galteren.util;

import java.security.MessageDigest;

/**
 * Lowercase hex MD5 of a string's UTF-8 bytes.
 */
public class MD5 {

	public static String hash( String s ) {
		try {
			StringBuilder hex = new StringBuilder();
			for ( byte b : MessageDigest.getInstance( "MD5" ).digest( s.getBytes( "UTF-8" ) ) ) {
				// %02x pads to two digits and prints a negative byte unsigned, -1 as ff.
				hex.append( String.format( "%02x", b ) );
			}
			return hex.toString();
		} catch ( Exception e ) {
			throw new RuntimeException( e );
		}
	}
}
