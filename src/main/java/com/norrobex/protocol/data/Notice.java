/*
 * Parses one notice entry from a JSON object whose keys match the sample above; its fields are
 * read-only after construction.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/** [{"msgid":50000001,"title":"aaaaa","submittime":"2012-10-15 15:12:14","imgid":"60002876","link":"","imgsrc":""}] */
public class Notice {

	/** 消息ID */
	private int msgId;

	/** 消息标题 */
	private String title;

	/** 提交时间 */
	private String submitTime;

	/** 图片ID */
	private String imgId;

	/** 链接 */
	private String link;

	/** 图片完整的URL */
	private String imgSrc;

	/**
	 * A null object leaves every field at its default. A JSONException stops at the failing key,
	 * so that field and the ones after it stay unset while earlier reads are kept.
	 */
	public Notice(JSONObject json) {
		if (json != null) {
			try {
				msgId = JsonHelper.getInt("msgid", json);
				title = JsonHelper.getString("title", json);
				submitTime = JsonHelper.getString("submittime", json);
				imgId = JsonHelper.getString("imgid", json);
				link = JsonHelper.getString("link", json);
				imgSrc = JsonHelper.getString("imgsrc", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public String getImgId() {
		return imgId;
	}

	public String getLink() {
		return link;
	}

	public String getImgSrc() {
		return imgSrc;
	}
}
