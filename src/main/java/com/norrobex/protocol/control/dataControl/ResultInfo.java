/*
 * Holds a result code and message that the caller passes in directly rather than parsing them from
 * JSON; only the message has a getter.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.Control;

public class ResultInfo implements Control {
	private int code;
	private String message;

	public ResultInfo(int reserved , int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public int getType() {
		return 20023;
	}

	public String getMessage() {
		return this.message;
	}
}
