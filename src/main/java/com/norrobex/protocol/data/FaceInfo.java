/*
 * Holds one avatar entry parsed from JSON in the constructor: id, image, required score, three
 * integer flags and a name. After parsing, fields are read through getters, while score is also
 * public and ifBuy can be overwritten through setIfBuy.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

// 服务器返回的头像列表
public class FaceInfo {
	private int faceId;// 头像ID
	private String imgSrc;
	private int ifRec;// 是否系统推荐
	private int ifBuy;// 用户是否购买该头像
	private int ifUse;// 用户是否使用该头像
	public float score;//头像所需分数
	private String faceName;//头像的名称

	public FaceInfo(JSONObject dataJson) {
		if (dataJson != null) {
			// Keys are read in a fixed order, so a JSONException at one key leaves that field and
			// every later one at 0 or null.
			try {
				faceId = JsonHelper.getInt("faceid", dataJson);
				imgSrc = JsonHelper.getString("imgsrc", dataJson);
				score = JsonHelper.getFloat("score", dataJson);
				ifRec = JsonHelper.getInt("ifrec", dataJson);
				ifBuy = JsonHelper.getInt("ifbuy", dataJson);
				ifUse = JsonHelper.getInt("ifuse", dataJson);
				faceName = JsonHelper.getString("facename", dataJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 头像ID
	 */
	public int getFaceId() {
		return faceId;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public int getIfRec() {
		return ifRec;
	}

	public int getIfBuy() {
		return ifBuy;
	}

	public void setIfBuy(int ifBuy) {
		this.ifBuy = ifBuy;
	}

	public int getIfUse() {
		return ifUse;
	}
	public float getScore() {
		return score;
	}
	public String getFaceName() {
		return faceName;
	}

}
