/*
 * Static readers that turn a missing or JSON-null key into a default instead of an exception: 0,
 * 0.0, false, an empty string, or null for arrays. A key that is present but holds the wrong type
 * still makes org.json throw a JSONException. The response classes catch that and rethrow it with
 * their own message.
 */
package com.norrobex.protocol.control.dataControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.element.ImageElement;

/**
 * <p>Description: JSON数据解析工具类</p>
 */
public class JsonHelper {

	/**
	 * 标准的JSON字符串解析方法
	 * 
	 * @param strName
	 *            字段名称
	 */
	public static JSONArray getJsonArray(String strName, JSONObject json) throws JSONException {
		// Returns null rather than an empty array, so callers must test for null before looping.
		return !json.isNull(strName) ? json.getJSONArray(strName) : null;
	}

	/**
	 * 标准的JSON字符串解析方法
	 * 
	 * @param strName
	 *            字段名称
	 */
	public static int getInt(String strName, JSONObject json) throws JSONException {
		return !json.isNull(strName) ? json.getInt(strName) : 0;
	}

	/**
	 * 标准的JSON字符串解析方法
	 * 
	 * @param strName
	 *            字段名称
	 */
	public static long getLong(String strName, JSONObject json) throws JSONException {
		return !json.isNull(strName) ? json.getLong(strName) : 0;
	}

	/**
	 * 标准的JSON字符串解析方法
	 * 
	 * @param strName
	 *            字段名称
	 */
	public static String getString(String strName, JSONObject json) throws JSONException {
		return !json.isNull(strName) ? json.getString(strName) : "";
	}

	/**
	 * 标准的JSON字符串解析方法
	 * 
	 * @param strName
	 *            字段名称
	 */
	public static float getFloat(String strName, JSONObject json) throws JSONException {
		// Reads the value as a double and narrows it to float, so 0.1 comes back as the nearest
		// float value.
		return !json.isNull(strName) ? (float) json.getDouble(strName) : 0.0f;
	}

	public static double getDouble(String strName, JSONObject json) throws JSONException {
		return !json.isNull(strName) ? json.getDouble(strName) : 0.0d;
	}

	/**
	 * 标准的JSON字符串解析方法
	 * 
	 * @param strName
	 *            字段名称
	 */
	public static boolean getBoolean(String strName, JSONObject json) throws JSONException {
		return !json.isNull(strName) ? json.getBoolean(strName) : false;
	}

	/**
	 * Wraps one JSON object as an ImageElement, with no defaults applied here.
	 */
	public static ImageElement newListItem(JSONObject json) throws JSONException {
		return new ImageElement(json);
	}


	/**
	 * 标准的JSON字符串解析方法,没有nil字段给默认值
	 *
	 * @param strName
	 *            字段名称
	 */
	public static int getIntOrDefault(String strName, JSONObject json,int defaultValue) throws JSONException {
		// Works like getInt, but the caller picks the fallback. For example,
		// getIntOrDefault("page", json, 1) gives 1 when "page" is absent or JSON-null.
		return !json.isNull(strName) ? json.getInt(strName) : defaultValue;
	}
}
