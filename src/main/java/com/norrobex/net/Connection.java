package com.norrobex.net;

import java.io.DataInputStream;

/**
 * One reply being read: the stream of its body, the address it came from and the tag of the
 * request that asked for it (handed on with every control the parser delivers).
 */
public class Connection {

	private final DataInputStream dataInputStream;
	private String url;
	private String tag;

	/**
	 * @param fromCache true when the body is a saved copy rather than a fresh reply; not kept, as
	 *        nothing reads it back (RequestManager tells the request itself)
	 */
	public Connection(DataInputStream dataInputStream, boolean fromCache) {
		this.dataInputStream = dataInputStream;
	}

	public DataInputStream getDataInputStream() {
		return dataInputStream;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
