package com.jb.net;

/**
 * Network values shared by the request side.
 */
public class NetSettings {

	/**
	 * The book server that numbered protocol requests go to (scheme, host, port and path, or a
	 * bare host). {@link com.norrobex.AppConfig#setServer(String)} points it at the server setting;
	 * the server's start data (START_GET_DATA, user field 23) may name another.
	 */
	public static String localHost;
}
