/*
 * Parses one JSON payload that carries both a paged "blist" of books and a reclist block. The byte
 * constructor reads the page counters, fills books through parseBooks, and then hands the same
 * text to DcRecList, which parses the reclist part and header fields separately. The LayoutControl
 * count and element methods cover only the books; the recommendation side is reached through
 * getRecList.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 封装reclist和blist中的书籍数据 */
public class RecAndBookList implements LayoutControl {
	public RecAndBookList(byte[] data) throws JSONException {
		JSONObject json = null;
		String strjson = new String(data);
		try {
			json = new JSONObject(strjson);
			if (json != null) {
				// total, totalpage and currentpage are stored as given, and nothing here checks
				// them against each other or against the blist length.
				this.total = JsonHelper.getInt("total", json);
				this.totalPage = JsonHelper.getInt("totalpage", json);
				this.currentPage = JsonHelper.getInt("currentpage", json);
				parseBooks(json);
				// The text is re-encoded with the platform default charset, and DcRecList decodes
				// it with that same charset, so it round-trips. A failure inside DcRecList also
				// lands in the catch below.
				this.recList = new DcRecList(strjson.getBytes());
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecListAndBookList解释JSON数据异常!!!!!");
		}
	}

	/**
	 * 解析blist中的数据
	 */
	public void parseBooks(JSONObject json) throws JSONException {
		// An absent or null blist leaves books null, and getCount and getBookCount then return 0.
		if (!json.isNull("blist")) {
			JSONArray booksJson = json.getJSONArray("blist"); // 取得blist的数据

			List<BookInfo> books = new ArrayList<BookInfo>();
			JSONObject bookJson;
			BookInfo bookInfo;
			for (int i = 0, len = booksJson.length(); i < len; i++) {
				bookJson = booksJson.getJSONObject(i);
				bookInfo = new BookInfo(bookJson);
				books.add(bookInfo);
			}
			setBooks(books);
		}
	}

	@Override
	public int getType() {
		return 20037;
	}

	private int total;
	private int totalPage;
	private int currentPage;

	public int getTotal() {
		return total;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	private List<BookInfo> books;

	public List<BookInfo> getBooks() {
		return books;
	}

	public int getBookCount() {
		return books == null ? 0 : books.size();
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
	}

	@Override
	public int getCount() {
		return books != null ? books.size() : 0;
	}

	@Override
	public ImageElement getElement(int pos) {
		// pos must be in 0..getCount()-1. Positions index books only, never the reclist entries.
		return books.get(pos).getCover();
	}

	private DcRecList recList;

	public DcRecList getRecList() {
		return this.recList;
	}
}
