package com.norrobex.protocol.data;

/**
 * One tab of the rank page: its title and the rank type ("pty") its list is requested with.
 * The server sends the tabs in its start data (section 25, title and number pairs).
 */
public class RankTab {

	private final String title;
	private final int pty;

	public RankTab(String title, int pty) {
		this.title = title;
		this.pty = pty;
	}

	public String getTitle() {
		return title;
	}

	public int getPty() {
		return pty;
	}
}
