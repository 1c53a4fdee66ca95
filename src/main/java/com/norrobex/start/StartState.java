package com.norrobex.start;

/**
 * State of the app's starts. launchCount counts the main screens created since install; AppConfig
 * keeps it in the app's preferences, so only the first start after install finds 0.
 */
public class StartState {

	public static int launchCount = 0;

	private StartState() {
	}
}
