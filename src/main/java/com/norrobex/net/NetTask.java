package com.norrobex.net;

import com.norrobex.protocol.ProtocolType;

/**
 * A request to a full address (the account server's pages, statistics links) whose reply is
 * read by the given parser, e.g. {@code LOGIN_PARSER} or {@code NOTPARSER} (reply not read).
 */
public class NetTask extends ProtocolRequest {

	public NetTask(String url, ProtocolType protocolType) {
		super(url);
		setProtocolType(protocolType);
	}
}
