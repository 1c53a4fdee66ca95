/*
 * Parses a JSON payload and keeps only its "udata" string, rethrowing any JSONException from
 * parsing with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.Control;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataInfo implements Control {
	private String userData;

	/**
	 * The bytes are decoded with the platform default charset before parsing.
	 */
	public UserDataInfo(byte[] src) throws JSONException {
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if(json!=null){
				this.userData = JsonHelper.getString("udata", json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!OrderIdInfo解释JSON数据异常!!!!!");
		}
	}
	
	@Override
	public int getType(){
		return 20013;
	}

}
