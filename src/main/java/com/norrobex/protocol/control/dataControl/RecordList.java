/*
 * Parses a JSON page of plain string records along with href, title, page counters and dtype. The
 * byte constructor reads those fields and then calls parseRecords, which copies the "recordlist"
 * array into a List<String>. Any JSONException is rethrown with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.Control;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装recordlist数据
 */
public class RecordList implements Control {

	public RecordList(byte[] data) throws JSONException {
		JSONObject json = null;
		try {
			json = new JSONObject(new String(data));
			if (json != null) {
				this.href = JsonHelper.getString("href", json);
				this.title = JsonHelper.getString("title", json);
				this.totalPage = JsonHelper.getInt("totalpage", json);
				this.currentPage = JsonHelper.getInt("currentpage", json);
				this.dtype = JsonHelper.getInt("dtype", json);
				this.parseRecords(json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecordList解释JSON数据异常!!!!!");
		}
	}

	private int dtype;

	/**
	 * 解释recordlist中的数据
	 */
	public void parseRecords(JSONObject json) throws JSONException {
		// An absent or null recordlist leaves records null rather than empty, so callers of
		// getRecords must handle null.
		if (!json.isNull("recordlist")) {
			JSONArray recordlistJson = json.getJSONArray("recordlist"); // 取得recordlist的数据

			List<String> records = new ArrayList<String>();
			// Copies the entries in array order. setRecords replaces any earlier list.
			for (int i = 0, len = recordlistJson.length(); i < len; i++) {
				records.add(recordlistJson.getString(i));
			}
			setRecords(records);
		}
	}

	@Override
	public int getType() {
		return 20011;
	}

	/** 超连接地址 */
	private String href;
	/** 标题 */
	private String title;
	/** 总页数 */
	private int totalPage;
	/** 当前页 */
	private int currentPage;

	public int getTotalPage() {
		return totalPage;
	}

	private List<String> records;

	public List<String> getRecords() {
		return records;
	}

	public void setRecords(List<String> records) {
		this.records = records;
	}

	public int getCurrentPage() {
		return currentPage;
	}

}
