/*
 * Parses a personal monthly payload into a title, paging counters and a list of
 * PersonalMonthlyData from "datalist". Any exception, not only JSON errors, is caught and rethrown
 * as a JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.data.PersonalMonthlyData;

import java.util.ArrayList;
import java.util.List;

import com.norrobex.protocol.control.Control;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMonthlyList implements Control{

	private int funId;
	private String title;
	private int total;
	private int totalPage;
	private int currentPage;
	private List<PersonalMonthlyData> personalList;
	
	public PersonalMonthlyList(byte[] src) throws JSONException {
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if(json!=null){
				//解析 funid
				this.funId = JsonHelper.getInt("funid", json);
				//解析 title
				this.title = JsonHelper.getString("title", json);
				//解析 total
				this.total = JsonHelper.getInt("total", json);
				//解析 totalpage
				this.totalPage = JsonHelper.getInt("totalpage", json);
				//解析 currentPage
				this.currentPage = JsonHelper.getInt("currentpage", json);
				//解析 monthly
				parseList(json);
			}
		} catch (Exception e) {
			throw new JSONException("!!!!!DCPersonalMonthlyList解释JSON数据异常!!!!!");
		}
	}

	public void parseList(JSONObject json) throws JSONException{
		// A missing or null "datalist" leaves personalList null, so getPersonalList can return
		// null.
		if(!json.isNull("datalist")){
			JSONArray dataList = json.getJSONArray("datalist");
			List<PersonalMonthlyData> items = new ArrayList<PersonalMonthlyData>();
			int itemCount = dataList.length();
			for (int i = 0; i < itemCount; i++) {
				JSONObject item = dataList.getJSONObject(i);
				PersonalMonthlyData itemData = new PersonalMonthlyData(item);
				items.add(itemData);
			}
			// Assigned only once every entry has parsed, and each call replaces the list instead
			// of adding to it.
			personalList = items;
		}
	}

	public List<PersonalMonthlyData> getPersonalList() {
		return personalList;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public int getType() {
		return 20022;
	}
}
