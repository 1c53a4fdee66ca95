/*
 * Turns a JSON response string into a result code and a message, both read with JsonHelper in the
 * constructor. A parse failure reaches the caller as a JSONException with a fixed message.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

public class ApiResult {
	
	/** 返回码 */
	private int code;
	
	/** 回显消息 */
	private String msg;
	
	/**
	 * The caller must handle the exception, and no instance exists after a failure, even if code
	 * was already read.
	 */
	public ApiResult(String jsonData) throws JSONException {
		
		try{
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				code = JsonHelper.getInt("code", jsonObject);
				msg = JsonHelper.getString("msg", jsonObject);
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

	
}
