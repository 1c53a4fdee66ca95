/*
 * Parses a book's directory reply: the book id, name and a download flag, plus an "indexes" array
 * of start/end pairs stored as Origin objects. Extending JsonHelper lets the class call getInt,
 * getString and getBoolean without qualification. toString renders the ranges as text.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.Origin;

/**
 * <p>Description: 书籍目录返回封装协议</p>
 */
public class DirListResponse extends JsonHelper implements Control {
	private int bookId = 0;
	private String bookName = "";
	private boolean down = false;
	private List<Origin> indexes = new ArrayList<Origin>();

	public DirListResponse(byte[] data) throws JSONException {
		String jsonStr = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if (json != null) {
				this.bookId = getInt("bookid", json);
				this.bookName = getString("bookname", json);
				this.down = getBoolean("isdown", json);
				// Unlike the other keys, "indexes" is read with getJSONArray, so a missing key
				// throws. The catch of any Exception turns that into the fixed-message
				// JSONException.
				JSONArray array = json.getJSONArray("indexes");

				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Origin origin = new Origin();
					// originX holds the range's "start" value, and originY holds its "end" value.
					origin.originX = getInt("start", item);
					origin.originY = getInt("end", item);
					this.indexes.add(origin);
				}
			}
		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		} finally {
			json = null;
			jsonStr = null;
		}
	}

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public boolean isDown() {
		return down;
	}

	public List<Origin> getIndexes() {
		return indexes;
	}

	@Override
	public int getType() {
		return 20033;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Origin item : indexes) {
			// Renders each range as start-end followed by a semicolon. For example, ranges 0-20
			// and 21-45 give "0-20;21-45;", and no ranges give an empty string.
			sb.append(item.originX).append('-').append(item.originY).append(';');
		}
		return sb.toString();
	}
}
