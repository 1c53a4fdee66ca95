/*
 * Parses a paged bag-list reply. Page counters come from top-level keys, and each "datalist" entry
 * becomes a BookInfo2. Missing counters read as 0 through JsonHelper, and any parse error is
 * rethrown as one JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.BookInfo2;

/**
 * <p>Description: 书包列表返回封装协议</p>
 */
public class BookBagListResponse implements Control {

	private int funId;
	private int total;
	private int totalPage;
	private int currentPage;
	private List<BookInfo2> bookBags;

	public BookBagListResponse(byte[] data) throws JSONException {
		String jsonStr = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if (json != null) {
				this.funId = JsonHelper.getInt("funid", json);
				parseBookBags(json);
				this.total = JsonHelper.getInt("total", json);
				this.totalPage = JsonHelper.getInt("totalpage", json);
				this.currentPage = JsonHelper.getInt("currentpage", json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookBagList解释JSON数据异常!!!!!");
		} finally {
			json = null;
			jsonStr = null;
		}
	}

	/**
	 * Builds the whole list in a temporary first and stores it only at the end. When "datalist" is
	 * missing or JSON-null, bookBags stays null rather than empty, so getBookBags callers need a
	 * null check.
	 */
	public void parseBookBags(JSONObject json) throws JSONException {
		if (!json.isNull("datalist")) {
			JSONArray dataList = json.getJSONArray("datalist");
			List<BookInfo2> tmplist = new ArrayList<BookInfo2>();
			int length = dataList.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = dataList.getJSONObject(i);
				tmplist.add(new BookInfo2(item));
			}
			setBookBags(tmplist);
		}
	}

	@Override
	public int getType() {
		return 20017;
	}

	public List<BookInfo2> getBookBags() {
		return bookBags;
	}

	public void setBookBags(List<BookInfo2> bookBags) {
		this.bookBags = bookBags;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}
}
