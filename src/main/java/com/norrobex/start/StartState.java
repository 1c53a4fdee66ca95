package com.norrobex.start;

/**
 * State of the current process's start. launchCount counts the main screens created in this
 * process; it starts at 0 with each new process.
 */
public class StartState {

	public static int launchCount = 0;

	private StartState() {
	}
}
