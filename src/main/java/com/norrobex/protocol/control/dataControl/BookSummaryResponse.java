/*
 * Parses a book-summary reply and keeps only its "href" value, which is empty when the key is
 * missing or JSON-null. Malformed JSON is rethrown as a JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;

/**
 * <p>Description: 书籍概要信息响应封装协议</p>
 */

public class BookSummaryResponse implements Control {

	private String href;

	public BookSummaryResponse(byte[] data) throws JSONException {
		String jsonStr = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if(json != null) {
				this.href = JsonHelper.getString("href", json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookSummary解释JSON数据异常!!!!!");
		} finally {
			json = null;
			jsonStr = null;
		}
	}

	@Override
	public int getType() {
		return 20006;
	}
}
