/*
 * Decodes a generic action reply from JSON into type, function id, flag, message, id and token
 * fields, which callers read back through getters. Both constructors read keys through JsonHelper,
 * so a missing or JSON-null key gives 0 or an empty string instead of an error. A parse failure is
 * rethrown as a JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;

/**
 * <p>Description: 动作返回协议</p>
 * <p>返回的数据解析！这里封装了一个通用的动作执行结果</p>
 */
public class ActionResult implements Control {
    /**
     * These are the values the flag field is compared against. They are static but not final, so
     * any code can reassign them.
     */
    public static int FLAG_SUCCESS = 1;
    public static int FLAG_NONE = 0;
    public static int FLAG_FAILED = -1;
    public static int FLAG_ERROR = -2;
    public static int FLAG_OTHER = 2;
    
	private int type;
	private int funId;
	private int flag;
	private String msg;
	private String id;
	private String token;

	/**
	 * The bytes are decoded with the platform default charset before parsing. Text that is not a
	 * JSON object makes the JSONObject constructor throw, and the catch turns that into the
	 * fixed-message JSONException.
	 */
	public ActionResult(byte[] data) throws JSONException {
		String jsonStr = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if (json != null) {
				this.type = JsonHelper.getInt("type", json);
				this.funId = JsonHelper.getInt("funid", json);
				this.flag = JsonHelper.getInt("flag", json);
				this.msg = JsonHelper.getString("msg", json);
				this.id = JsonHelper.getString("id", json);
				this.token = JsonHelper.getString("token", json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCActionResult解释JSON数据异常!!!!!");
		} finally {
			json = null;
			jsonStr = null;
		}
	}
	
	/**
	 * A null object leaves every field at its default (0 or null). This path reads no "token" key,
	 * so getToken returns null for objects built here.
	 */
	public ActionResult(JSONObject json) throws JSONException{
		if(json != null){
		    try {
		        this.type = JsonHelper.getInt("type", json);
		        this.funId = JsonHelper.getInt("funid", json);
		        this.flag = JsonHelper.getInt("flag", json);
		        this.msg = JsonHelper.getString("msg", json);
		        this.id = JsonHelper.getString("id", json);
		    } catch (JSONException e) {
		        throw new JSONException("!!!!!DCActionResult解释JSON数据异常!!!!!");
		    } finally {
		        json = null;
		    }
		}
	}

	@Override
	public int getType() {
		// Returns a constant tag for every instance, whatever value the parsed "type" key held.
		return 20025;
	}
	
	public int getFunId() {
		return funId;
	}

	public int getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "DCActionResult{" +
				"type=" + type +
				", funid=" + funId +
				", flag=" + flag +
				", msg='" + msg + '\'' +
				", id='" + id + '\'' +
				", token='" + token + '\'' +
				'}';
	}
}
