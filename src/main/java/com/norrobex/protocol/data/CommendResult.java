/*
 * Parses a comment-submission response string into a code, a message and the long key the server
 * returns for the new comment, all set in the constructor.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

public class CommendResult {
	
	/** 返回码 */
	private int code;
	
	/** 回显消息 */
	private String msg;
	
	/** 服务器返回的评论ID*/
	private long commendKey;

	/**
	 * Any JSONException from parsing or from a key read is rethrown with a fixed message, so no
	 * instance exists after a failure.
	 */
	public CommendResult(String jsonData) throws JSONException {
		try{
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				code = JsonHelper.getInt("code", jsonObject);
				msg = JsonHelper.getString("msg", jsonObject);
				commendKey = JsonHelper.getLong("commendkey",jsonObject);
			}
		}catch(JSONException e){
			throw new JSONException("!!!!!DCSendComment解释JSON数据异常!!!!!");
		}
	}

	
	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public long getCommendKey() {
		return commendKey;
	}
	
}
