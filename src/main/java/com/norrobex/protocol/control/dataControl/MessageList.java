/*
 * Parses a message payload into a function id, paging counters and a list of Notice built from the
 * "datalist" array. Only JSONException is caught and replaced with one carrying a fixed message;
 * other exceptions pass through.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.Notice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageList implements Control {
	private int funId;
	private int total;
	private int totalPage;
	private int currentPage;
	private List<Notice> messages;

	public MessageList(byte[] src) throws JSONException {
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if (json != null) {
				// 解析 funid
				this.funId = JsonHelper.getInt("funid", json);

				// 解析 total
				this.total = JsonHelper.getInt("total", json);

				// 解析 totalpage
				this.totalPage = JsonHelper.getInt("totalpage", json);

				// 解析 currentPage
				this.currentPage = JsonHelper.getInt("currentpage", json);
				// 解析 messages
				parseMessages(json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCMessageList解释JSON数据异常!!!!!");
		}
	}

	public void parseMessages(JSONObject json) throws JSONException {
		// A missing or null "datalist" leaves messages null, so getMessages can return null even
		// after a successful parse.
		if (!json.isNull("datalist")) {
			JSONArray dataList = json.getJSONArray("datalist");
			List<Notice> items = new ArrayList<Notice>();
			int itemCount = dataList.length();
			for (int i = 0; i < itemCount; i++) {
				JSONObject item = dataList.getJSONObject(i);
				Notice itemData = new Notice(item);
					items.add(itemData);
			}
			// The list is swapped in only after every entry has parsed, so a failing Notice leaves
			// the previous value in place.
			setMessages(items);
		}
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<Notice> getMessages() {
		return messages;
	}

	public void setMessages(List<Notice> messages) {
		this.messages = messages;
	}

	@Override
	public int getType() {
		return 20018;
	}
}
