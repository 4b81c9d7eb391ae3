package com.draletor.DraleTor.location.positioning;

/** Server configuration */
public final class ServerConfig {
	/** Current server name */
	public static String serverName = "";
	/** Server host */
	public static String serverHost = "203.0.113.10";
	/** Server port */
	public static int serverPort = 65001;
}
