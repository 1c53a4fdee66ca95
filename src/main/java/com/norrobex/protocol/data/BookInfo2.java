/*
 * Parses one book's summary fields from a JSON object into read-only fields. Parse errors are
 * printed and swallowed, leaving the failing field and those after it at their defaults.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/**
 * <li>书籍相关信息</li>
 * 
 */
public class BookInfo2
{

	// id bookid, bookname, imgid, updatetime, pid, fwi
	private int bookId;

	/** 书名 */
	private String bookName;

	/** 封面图片的下载 */
	private String imgId;
	
	/** 最后更新时间 */
	private String updateTime;

	// 珍珑信息：0表示不支持珍珑，1表示支持珍珑单本正版，2表示支持珍珑打包正版

	private int pid;

	// 是否有免费听书：1表示有，0表示无
	private int fwi;

	public BookInfo2(JSONObject json) {
		if (json != null) {
			try {
				bookId = JsonHelper.getInt("bookid", json);
				bookName = JsonHelper.getString("bookname", json);
				imgId = JsonHelper.getString("imgid", json);
				updateTime = JsonHelper.getString("updatetime", json);
				// Unlike the other keys, pid and fwi are read with an explicit default argument: 1
				// for pid and 0 for fwi.
				pid = JsonHelper.getIntOrDefault("pid", json, 1);
				fwi = JsonHelper.getIntOrDefault("fwi", json, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getImgId() {
		return imgId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public int getPid() {
		return pid;
	}
	
	public int getFwi() {
		return fwi;
	}
}
