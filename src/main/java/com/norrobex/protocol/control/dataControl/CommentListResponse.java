/*
 * Parses a paged short-comment reply. Header fields such as the book id, title and page counters
 * come through JsonHelper, and then each "commentlist" entry becomes a ShortComment. getTotal,
 * getTotalPage and getCurrentPage support paging, and getComments returns the list, or null when
 * the reply had none. Parse errors surface as one JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.ShortComment;

/**
 * <p>Description: 短评列表响应封装协议</p>
 */
public class CommentListResponse implements Control {

	private String href;
	private int bookId;
	private String bookName;
	private String title;
	private int total;
	private int totalPage;
	private int currentPage;
	private List<ShortComment> comments;

	public CommentListResponse(byte[] data) throws JSONException {
		String jsonStr = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if (json != null) {
				this.href = JsonHelper.getString("href", json);
				this.bookId = JsonHelper.getInt("bookid", json);
				this.bookName = JsonHelper.getString("bookname", json);
				this.title = JsonHelper.getString("title", json);
				this.total = JsonHelper.getInt("total", json);
				this.totalPage = JsonHelper.getInt("totalpage", json);
				this.currentPage = JsonHelper.getInt("currentpage", json);
				parseComments(json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCCommentList解释JSON数据异常!!!!!");
		} finally {
			json = null;
			jsonStr = null;
		}
	}

	/**
	 * Collects entries into a temporary list and assigns it only when all of them have parsed. A
	 * missing or JSON-null "commentlist" leaves comments null, not empty.
	 */
	public void parseComments(JSONObject json) throws JSONException {
		if (!json.isNull("commentlist")) {
			JSONArray dataList = json.getJSONArray("commentlist");
			List<ShortComment> tmplist = new ArrayList<ShortComment>();
			int length = dataList.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = dataList.getJSONObject(i);
				tmplist.add(new ShortComment(item));
			}
			setComments(tmplist);
		}
	}

	@Override
	public int getType() {
		return 20003;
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

	public List<ShortComment> getComments() {
		return comments;
	}

	public void setComments(List<ShortComment> comments) {
		this.comments = comments;
	}
}
