/*
 * Declares the name string of a custom permission as a constant, for use in code.
 */
package com.norvarex;

public final class Manifest {
	
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.norvarex.permission.JPUSH_MESSAGE";
	}
}
