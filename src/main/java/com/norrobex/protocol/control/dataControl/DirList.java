/*
 * Parses a directory payload into book identity, paging fields, an update time and a list of
 * PayProduct entries built from the "dirlist" array. Any exception during parsing is rethrown as a
 * JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.PayProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirList implements Control {
	private String href;
	private int bookId;
	private String bookName;
	private String title;
	private int total;
	private int totalPage;
	private int currentPage;
	private String updateTime;
	private List<PayProduct> dirs;

	public DirList(byte[] src) throws JSONException {
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if (json != null) {
				this.href = JsonHelper.getString("href", json);
				this.bookId = JsonHelper.getInt("bookid", json);
				this.bookName = JsonHelper.getString("bookname", json);
				this.title = JsonHelper.getString("title", json);
				this.total = JsonHelper.getInt("total", json);
				this.totalPage = JsonHelper.getInt("totalpage", json);
				this.currentPage = JsonHelper.getInt("currentpage", json);
				this.updateTime = JsonHelper.getString("updatetime", json);
				parseDirs(json);
			}

		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}
	}

	/**
	 * Leaves every field at its Java default, including a null dirs list, until setDirs or
	 * parseDirs is called.
	 */
	public DirList() {
	}

	public void parseDirs(JSONObject json) throws JSONException {
		// A missing or null "dirlist" leaves dirs as it was, which is null for a freshly parsed
		// object, so callers must check getDirs for null.
		if (!json.isNull("dirlist")) {
			JSONArray dirJsonArray = json.getJSONArray("dirlist");
			List<PayProduct> dirItems = new ArrayList<PayProduct>();
			int dirJsonArrayCount = dirJsonArray.length();
			for (int i = 0; i < dirJsonArrayCount; i++) {
				JSONObject dirJson = dirJsonArray.getJSONObject(i);
				PayProduct dir = new PayProduct(dirJson);
					dirItems.add(dir);
			}
			// The whole list is built first and swapped in at once, so an exception partway
			// through leaves the earlier dirs value in place.
			setDirs(dirItems);
		}
	}

	@Override
	public int getType() {
		return 20004;
	}

	public int getTotal() {
		return total;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<PayProduct> getDirs() {
		return dirs;
	}

	public void setDirs(List<PayProduct> dirs) {
		this.dirs = dirs;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
