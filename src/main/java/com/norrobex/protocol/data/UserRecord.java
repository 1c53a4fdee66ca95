package com.norrobex.protocol.data;

import java.util.List;

/**
 * The server-time block of the start data (START_GET_DATA section 11): the server's clock when it
 * answered, an end time, and a list of typed values.
 */
public class UserRecord {

	private long currentTimeMillis;
	private long endTime;
	private int currentTime;
	private List<TypedValue> attributes;

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}

	public void setAttributes(List<TypedValue> attributes) {
		this.attributes = attributes;
	}
}
