/*
 * Parses a monthly listing payload into a title, paging counters, a list of MonthlyData from
 * "datalist", an image source and an intro. The list is parsed before "imgsrc" and "intro" are
 * read, so a bad list entry aborts construction before those two fields are set. Any exception is
 * rethrown as a JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.data.MonthlyData;

import java.util.ArrayList;
import java.util.List;

import com.norrobex.protocol.control.Control;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyList implements Control{

	private int funId;
	private String title;
	private int total;
	private int totalPage;
	private int currentPage;
	private List<MonthlyData> monthlyList;
	private String imgSrc;
	private String intro;
	
	public MonthlyList(byte[] src) throws JSONException {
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
				parseMonthly(json);
				//imgSrc
				this.imgSrc = JsonHelper.getString("imgsrc", json);
				//intro
				this.intro = JsonHelper.getString("intro", json);
			}
		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}
	}

	public void parseMonthly(JSONObject json) throws JSONException{
		// A missing or null "datalist" leaves monthlyList null, so getMonthlyData can return null.
		if(!json.isNull("datalist")){
			JSONArray dataList = json.getJSONArray("datalist");
			List<MonthlyData> items = new ArrayList<MonthlyData>();
			int itemCount = dataList.length();
			for (int i = 0; i < itemCount; i++) {
				JSONObject item = dataList.getJSONObject(i);
				MonthlyData itemData = new MonthlyData(item);
				items.add(itemData);
			}
			// Assigned only after the loop completes, so a direct call that fails on an entry
			// keeps the earlier list rather than a partial one.
			monthlyList = items;
		}
	}

	@Override
	public int getType() {
		return 20021;
	}

	public String getTitle() {
		return title;
	}

	public List<MonthlyData> getMonthlyData() {
		return monthlyList;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public String getIntro() {
		return intro;
	}
}
