package com.norrobex.protocol.data;

/**
 * A link the server lists for the user (UserInfo "links", parts separated by "||"): title, url,
 * then an icon and a description when given.
 */
public class LinkInfo {

	private final String title;
	private final String url;
	private final String icon;
	private final String description;

	public LinkInfo(String title) {
		this(title, null, null, null);
	}

	public LinkInfo(String title, String url) {
		this(title, url, null, null);
	}

	public LinkInfo(String title, String url, String icon) {
		this(title, url, icon, null);
	}

	public LinkInfo(String title, String url, String icon, String description) {
		this.title = title;
		this.url = url;
		this.icon = icon;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
