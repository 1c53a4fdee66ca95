/*
 * Parses a JSON response into token, ggid and expiretime strings, which start empty. Malformed
 * JSON is logged and rethrown as a JSONException with a fixed message. persist() copies the token
 * into AppConfig and the preference store.
 */
package com.norrobex.user2;

import com.norrobex.AppConfig;
import com.norrobex.prefs.PreferenceStore;
import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParser {
	public String token;
	public String ggid;
	public String expireTime;

	public TokenParser(String str) throws JSONException {// 解释JSON数据的时候如果抛出异常说明返回的数据有问题
		token = "";
		ggid = "";
		expireTime = "";

		try {
			JSONObject json = new JSONObject(str);
			token = JsonHelper.getString("token", json);
			ggid = JsonHelper.getString("ggid", json);
			expireTime = JsonHelper.getString("expiretime", json);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new JSONException("!!!!!TokenParser解释JSON数据异常!!!!!");
		}
	}

	public void persist() {
		AppConfig.token = token;
		PreferenceStore.getInstance().setToken(token);
	}
}
