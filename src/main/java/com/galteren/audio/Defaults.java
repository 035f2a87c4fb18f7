/*
 * Constant defaults: three feature flags, a session type id, a loopback IP address and an OS name.
 */
package com.galteren.audio;

public class Defaults {
	public static final boolean transcript = true;
	public static final boolean tunneling = false;
	public static final boolean translation = true;
	public static final int sessionTypeId = 1;
	public static final String ip = "127.0.0.1";
	public static final String os = "Android";
}
