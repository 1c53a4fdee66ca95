/*
 * Parses a comment-list payload into paging fields and two lists of BookComment, one for hot
 * comments and one for ordinary comments. The constructor reads the scalar fields first, then
 * fills the hot list, and then fills the ordinary list. Both lists are created empty beforehand,
 * so after a successful parse the getters return an empty list rather than null when an array is
 * absent. Only JSONException is caught and rethrown with a fixed message; other exceptions pass
 * through unchanged.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.BookComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList implements Control{

	private List<BookComment> hotComments;
	private List<BookComment>  comments;
	private String href;
	private int bookId;
	private int total;
	private int currentPage;
	private long lastCommentKey;
	private int commentNewList = 0;
	/**
	 * 构造方法开始解析
	 * @param src
	 * @throws JSONException 
	 */
	public CommentList(byte[] src) throws JSONException {
		hotComments = new ArrayList<BookComment>();
		comments = new ArrayList<BookComment>();
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if(json!=null){
				//解析 href
				this.href = JsonHelper.getString("href", json);
				//解析 bookid
				this.bookId = JsonHelper.getInt("bookid", json);
				//解析 total
				this.total = JsonHelper.getInt("total", json);
				//解析 currentpage,当前页数
				this.currentPage = JsonHelper.getInt("currentpage", json);
				//解析 lcommentkey
				this.lastCommentKey = JsonHelper.getLong("lcommentkey", json);
				
				this.commentNewList = JsonHelper.getInt("commentnewlist", json);

				// Hot comments are parsed before ordinary ones, and a failure in either aborts
				// construction.
				parseHotComments(json);

				parseComments(json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCCommentList解释JSON数据异常!!!!!");
		}
	}
	
	/**
	 * 解析 hot comments
	 * @param json
	 * @throws JSONException 
	 */
	private void parseHotComments(JSONObject json) throws JSONException{
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves the hot list empty.
		if(!json.isNull("hotcommentlist")){
			JSONArray commentJsonArray = json.getJSONArray("hotcommentlist");
			int commentJsonArrayCount = commentJsonArray.length();
			for (int i = 0; i < commentJsonArrayCount; i++) {
				JSONObject commentJson = commentJsonArray.getJSONObject(i);
				BookComment item = new BookComment(commentJson);
				hotComments.add(item);
			}
		}
	}
	
	
	/**
	 * 解析 comments
	 * @param json
	 * @throws JSONException 
	 */
	public void parseComments(JSONObject json) throws JSONException{
		// Appends to the existing list without clearing it, so calling this method again on the
		// same JSON adds every entry a second time.
		if(!json.isNull("commentlist")){
			JSONArray commentJsonArray = json.getJSONArray("commentlist");
			int commentJsonArrayCount = commentJsonArray.length();
			for (int i = 0; i < commentJsonArrayCount; i++) {
				JSONObject commentJson = commentJsonArray.getJSONObject(i);
				BookComment item = new BookComment(commentJson);
				comments.add(item);
			}
		}
	}
	
	@Override
	public int getType(){
		return 20038;
	}

	public int getTotal() {
		return total;
	}

	public int getCurrentPage() {
		return currentPage;
	}
	
	public long getLastCommentKey() {
		return lastCommentKey;
	}

	public List<BookComment> getHotComments() {
		return hotComments;
	}
	
	public List<BookComment> getComments() {
		return comments;
	}
	
}
