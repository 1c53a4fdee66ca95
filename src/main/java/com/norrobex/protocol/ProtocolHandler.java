/*
 * Callback receiving either a decoded Control or a single raw byte.
 */
package com.norrobex.protocol;

import com.norrobex.protocol.control.Control;

public interface ProtocolHandler {
	public void onMessage(Control control);

	public void onByte(byte buf);
}
