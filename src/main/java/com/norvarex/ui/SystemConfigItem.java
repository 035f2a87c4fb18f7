/*
 * Holds app-wide constants: server addresses for login, confirmation, version lookup, version
 * files and book info, the host root, and the app version string.
 */
package com.norvarex.ui;

public class SystemConfigItem {
	public static final int UPDATE_PROGRESS = 1000000;
	public static final String USER_AUTH_URL = "https://www.app-server.example/index.php?c=welcome&m=login";
	public static final String USER_REFIRM_URL = "https://www.app-server.example/index.php?c=welcome&m=refirm";
	public static final String USER_GETVER_URL = "http://www.app-server.example/index.php?c=welcome&m=getversion";
	public static final String USER_VERSION_URL = "http://www.app-server.example/xml/";

	/**
	 * WEB_SERVER_URL is built from HOST plus a trailing slash, so changing HOST moves it too; the
	 * other addresses are written out in full and do not follow HOST.
	 */
	public static final String HOST = "http://www.app-server.example";
	public static final String WEB_SERVER_URL = HOST + "/";

	public static final String USER_BOOKINFO_URL = "http://www.app-server.example/index.php?c=welcome&m=getbookinfo";
	public final static String Version_App = "2.0.5";
}
