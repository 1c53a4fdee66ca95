/*
 * Holds one chapter reply. The byte constructor fills the book, chapter and content fields from
 * JSON, while the no-argument constructor leaves them for callers to fill, for example through
 * setIndex. Missing keys read as 0 or an empty string. index, htmlFlag and status start at 0, and
 * position starts at -1.
 */
package com.norrobex.protocol.control.dataControl;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;

/**
 * <p>Description: 书籍内容响应封装协议</p>
 */
public class BookContentResponse implements Control{

	private String href;
	private int bookId;
	private String bookName;
	private String author;
	private int pid;
	private String pName;
	private int newest;
	private String content;
	private int index = 0;
	private int htmlFlag = 0;
	private int status = 0;
	public int position = -1;
	
	public int getIndex() {
		return index;
	}



	/**
	 * Null or empty text resets index to 0. Text that Integer.valueOf rejects, such as "3a", only
	 * prints the stack trace and keeps the previous index. For example, "12" sets index to 12.
	 */
	public void setIndex(String index) {
		if(TextUtils.isEmpty(index)){
			this.index = 0;
		} else {
			try{
				this.index = Integer.valueOf(index);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}



	public BookContentResponse(){
		
	}
	
	public BookContentResponse(byte[] data) throws JSONException {
		String jsonStr = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if(json != null) {
				this.href = JsonHelper.getString("href", json);
				this.bookId = JsonHelper.getInt("bookid", json);
				this.bookName = JsonHelper.getString("bookname", json);
				this.author = JsonHelper.getString("author", json);
				this.pid = JsonHelper.getInt("pid", json);
				this.pName = JsonHelper.getString("pname", json);
				this.newest = JsonHelper.getInt("newest", json);
				this.content = JsonHelper.getString("content", json);
				// The raw "ishtml" number is stored here. isHtml treats only the value 1 as HTML,
				// so 0 or 2 both read as plain text.
				this.htmlFlag = JsonHelper.getInt("ishtml", json);
				this.status = JsonHelper.getInt("status", json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookContent解释JSON数据异常!!!!!");
		} finally {
			json = null;
			jsonStr = null;

		}
	}

	@Override
	public int getType() {
		return 20007;
	}

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public int getPid() {
		return pid;
	}

	public String getPName() {
		return pName;
	}

	public String getContent() {
		return content;
	}

	/** The chapter's "status" (0 when the reply gives none). */
	public int getStatus() {
		return status;
	}
	
	public boolean isHtml(){
		return htmlFlag==1;
	}

	/** The reply header's "isvip_free" value (ProtocolParser.parseFeeList): nothing reads it. */
	public void setVipFree(String vipFree) {
	}
	
}
