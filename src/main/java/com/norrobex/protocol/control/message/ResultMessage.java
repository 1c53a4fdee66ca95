/*
 * Carries a result code, title and description as type 11; the no-argument constructor leaves code
 * 0 and both strings null until the setters run.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;

public class ResultMessage implements Control {

	private int code;

	private String title;

	private String description;

	public ResultMessage() {
	}

	public ResultMessage(int code, String title, String description) {
		this.setCode(code);
		this.setTitle(title);
		this.setDescription(description);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int getType() {
		return 11;
	}
}
