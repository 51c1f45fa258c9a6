package com.drabeno.http;

/**
 * Server settings: the XMPP server and the base of the app's HTTP API, to which relative paths
 * are appended. Not final, so a test or a start command may point them elsewhere.
 */
public class Configuration {

	public static String host = "xmpp.service.example";
	public static int port = 5222;
	/** The XMPP service name (domain). */
	public static String domain = "service.example";
	public static String resource = "android";
	/** True turns on Smack's debugger. */
	public static boolean DEBUG = false;
	/** True hides the user from the roster contacts after the XMPP login. */
	public static boolean isNovisible = false;
	public static String apiUrl = "http://api.service.example/index.php/";
}
