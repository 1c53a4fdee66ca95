/*
 * Parses a JSON string, not bytes, into a comment count, a total page count and a list of
 * DcRecList built from the "items" array. A JSONException is rethrown with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.norrobex.protocol.control.Control;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPage implements Control{

		
	/**
	 * Starts empty, so getItems returns an empty list rather than null when "items" is absent or
	 * has no entries.
	 */
	private ArrayList<DcRecList> items=new ArrayList<DcRecList>();
	private int commentsNum;
	private int totalPages=0;
	
	
	/**
	 * 构造方法开始解析
	 * @param temp
	 * @throws JSONException 
	 */
	public CommentPage(String temp) throws JSONException {
		try {
			JSONObject jsonobj = new JSONObject(temp);
			if(jsonobj!=null){
				this.commentsNum = JsonHelper.getInt("commentsNum", jsonobj);
				JSONArray jsonArr  = JsonHelper.getJsonArray("items", jsonobj);
				if(jsonArr!=null){
					if(jsonArr.length()>0){
						items = new ArrayList<DcRecList>();
						for(int i=0;i<jsonArr.length();i++){
							JSONObject _jsonobj = jsonArr.getJSONObject(i);
							DcRecList item = new DcRecList(_jsonobj);
							items.add(item);
						}
					}
				}
				// Read after the items, so a failing item aborts construction before totalPages is
				// set.
				this.totalPages = JsonHelper.getInt("totalPages",jsonobj);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
		}
	}

	public List<DcRecList> getItems() {
		return items;
	}

	@Override
	public int getType() {
		return 20039;
	}
	
	public int getTotalPages(){
		return totalPages;
	}
}
