/*
 * Starts or stops a server class by name, using reflection to call its public no-argument static
 * start or stop method through the system class loader.
 */
package com.norvarex;

/**
 * Starts and stops the stand-in servers of stubs/server for tests. They are loaded through the system class
 * loader, outside Robolectric's sandbox, so that one instance serves every test class.
 */
public final class StandIns {
	public static final String SOAP = "standin.soap.SoapServer";
	public static final String CONTENT = "standin.content.ContentServer";

	private StandIns() {
	}

	public static void start(String server) {
		call(server, "start");
	}

	public static void stop(String server) {
		call(server, "stop");
	}

	private static void call(String server, String method) {
		try {
			// invoke(null) works only if the method is static and takes no arguments. A missing
			// class or method, or an exception thrown inside the method, ends up in the catch
			// below.
			ClassLoader.getSystemClassLoader().loadClass(server).getMethod(method).invoke(null);
		} catch (Exception e) {
			// The failure is rethrown unchecked under the server and method name, so the calling
			// test fails with that name and callers need not declare checked exceptions.
			throw new IllegalStateException(server + "." + method, e);
		}
	}
}
