/*
 * Holds one full-screen ad parsed from a JSON byte array: the constructor reads the id, type,
 * position, show count, display seconds, two image URLs, text and link, then parseTimes turns the
 * start and end text into Calendar values. The getters hand these values to FullscreenAdManager
 * and FullscreenAdDialog, and position is the only field with a setter.
 */
package com.norrobex.fullscreenad;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.util2.InputUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据
 * 
 *
 */
public class AdInfo {

	private int id = 0;
	private int type;
	private int position = 0;
	private int showCount = 0;
	private int showTime = 0;
	private String rimg = "";
	private String cimg = "";
	private String content;
	private String url;
	private String btText;
	private String rawJson;
	
	private String startTimeText;
	private String endTimeText;
	
	private Calendar startTime;
	private Calendar endTime;
	
	/**
	 * The bytes are decoded with the platform default charset, and any JSONException raised while
	 * parsing is rethrown with a fixed message, so callers see no original cause.
	 */
	public AdInfo(byte[] json) throws JSONException{
		JSONObject st = null;
		String adJson = new String(json);
		try {
			st = new JSONObject(adJson);
			if (st != null){
				this.id = JsonHelper.getInt("id", st);				//广告id
				this.type = JsonHelper.getInt("type", st);			//广告类型
				this.position = JsonHelper.getInt("position", st);	//广告位置
				this.showCount = JsonHelper.getInt("showcount", st);//显示次数
				this.showTime = JsonHelper.getInt("showtime", st);	//广告展示时间
				this.startTimeText = JsonHelper.getString("starttime", st);//广告开始时间
				this.endTimeText = JsonHelper.getString("endtime", st);	  //广告结束时间
				this.cimg = JsonHelper.getString("cimg", st);
				this.rimg = JsonHelper.getString("rimg", st);
				this.content = JsonHelper.getString("content", st); //广告文案
				this.url = JsonHelper.getString("url", st);			//广告跳转链接
				this.btText = JsonHelper.getString("bt_text", st);	//广告按钮文本
				// Must run after both time strings are read, because it works only from
				// startTimeText and endTimeText.
				this.parseTimes();
			}
			// rawJson is stored only after every field and both times have been read.
			rawJson = adJson;
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
		}
	}

	/**
	 * Both times are parsed only when both strings are non-empty; otherwise startTime and endTime
	 * stay null, and isEligible in the manager then refuses the ad.
	 */
	private void parseTimes(){
		if (startTimeText != null && endTimeText != null 
				&& startTimeText.length() > 0 && endTimeText.length() > 0){
			startTime = InputUtil.parseDate(startTimeText, "yyyy-MM-dd HH:mm:ss");
			endTime = InputUtil.parseDate(endTimeText, "yyyy-MM-dd HH:mm:ss");
		}
	}
	
	public int getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getShowCount() {
		return showCount;
	}

	public int getShowTime() {
		return showTime;
	}

	public String getRimg() {
		return rimg;
	}

	public String getCimg() {
		return cimg;
	}


	public String getUrl() {
		return url;
	}

	public Calendar getStartTime() {
		return startTime;
	}
	
	public Calendar getEndTime() {
		return endTime;
	}

	
}
