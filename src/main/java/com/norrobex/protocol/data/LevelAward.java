/*
 * Parses one level-reward entry whose keys match the sample in the class comment; the gg key
 * supplies name.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/**
 <h1>[{"gg":"青铜勋章",
 * "levelid":50000,
 * "rid":100,
 * "status":1,  1:显示 0：不显示
 * "rtype":1,  1:勋章 2：礼券
 * "amount":10,
 * "detail":"经验值50000，赠送勋章青铜10个","time":""}]</h1>
 */
public class LevelAward {
	private String name;
	private int levelId;
	private int rid;
	private int status;
	private int rtype;
	private int amount;
	private String detail;
	
	/**
	 * Reads all seven keys in order, but only levelId and rid have getters, so name, status,
	 * rtype, amount and detail are held but not exposed. A parse error leaves the failing field
	 * and those after it at their defaults.
	 */
	public LevelAward(JSONObject json){
		if (json != null) {
			try {
				name = JsonHelper.getString("gg", json);
				levelId = JsonHelper.getInt("levelid", json);
				rid = JsonHelper.getInt("rid", json);
				status = JsonHelper.getInt("status", json);
				rtype = JsonHelper.getInt("rtype", json);
				amount = JsonHelper.getInt("amount", json);
				detail = JsonHelper.getString("detail", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getLevelId() {
		return levelId;
	}

	public int getRid() {
		return rid;
	}

}
