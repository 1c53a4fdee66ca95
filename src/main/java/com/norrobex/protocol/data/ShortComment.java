/*
 * Parses a short comment's author, publish time and text from a JSON object.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

public class ShortComment{
	
	/** 用户名 */
	private String username = "3G网友";
	
	/** 发表时间 */
	private String pubTime;
	
	/** 评论内容*/
	private String content;
	
	public ShortComment(JSONObject json) {
		if (json != null) {
			try {
				// Overwrites the default name with whatever getString returns, so the default
				// survives only when json is null or this first read throws.
				username = JsonHelper.getString("username", json);
				pubTime = JsonHelper.getString("pubtime", json);
				content = JsonHelper.getString("content", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
	public String getUsername() {
		
		return username;
	}

	public String getPubTime() {
		
		return pubTime;
	}

	public String getContent() {
		
		return content;
	}

}
