/*
 * Parses one magazine issue from a JSON object into read-only fields and two image elements. Parse
 * errors are printed and swallowed, leaving later fields at their defaults. editor and banner are
 * stored but have no getters.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.control.element.ImageElement;

public class MagazineIssue{
	
	/**杂志ID*/
	private int id;
	
	/**期刊标题*/
	private String title;
	
	/**副标题*/
	private String subtitle;
	
	/**期号*/
	private int number;
	
	/**发行日期*/
	private String pubTime;
	
	/**简介*/
	private String summary;
	
	/**当期编辑*/
	private String editor;
	
	/**封面图片元素*/
	private ImageElement cover;
	
	/**大图图片元素*/
	private ImageElement banner;

	public MagazineIssue(JSONObject json){
		if(json!=null){
			try {
				id = JsonHelper.getInt("id", json);
				title = JsonHelper.getString("title", json);
				subtitle = JsonHelper.getString("subtitle", json);
				number = JsonHelper.getInt("number", json);
				pubTime = JsonHelper.getString("pubtime", json);
				summary = JsonHelper.getString("summary", json);
				editor = JsonHelper.getString("editor", json);
				// cover and banner come from identical calls on the whole issue object rather than
				// from separate keys.
				cover = JsonHelper.newListItem(json);
				banner = JsonHelper.newListItem(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取杂志期刊Id
	 * @return
	 */
	public int getId() {
		return id;
	}

	/**
	 * 获取杂志期刊名称
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * 获取杂志期刊编号
	 * @return
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * Returns the text before the first space of pubTime, so a value in "date time" form yields
	 * only its date part.
	 */
	public String getPubDate() {
		return pubTime.substring(0, pubTime.indexOf(" "));
	}

	/**
	 * 获取杂志期刊文本摘要
	 * @return
	 */
	public String getSummary() {
		return summary;
	}

	
	/**
	 * 获取杂志期刊封面图片元素
	 * @return
	 */
	public ImageElement getCover() {
		return cover;
	}
	
}
