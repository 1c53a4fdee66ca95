/*
 * Reads a zero-terminated byte stream from the server and parses it as JSON, giving null when
 * reading or parsing fails.
 */
package com.norrobex.protocol;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json reader
 */
public class JsonStreamReader {
	/**
	 * 读取以0或流结束为止的文本，并解析为JSON
	 * 
	 * @return 解析出的JSON；如果发生异常，则返回null
	 */
	public static JSONObject readJson(DataInputStream dataFromServer) {
		StringBuffer strBuff = new StringBuffer();
		JSONObject result = null;
		int size = 0;
		try {
			while ((size = dataFromServer.read()) > 0) {
				strBuff.append((char) size);
			}
			// Each byte was kept as one char in 0–255, so ISO-8859-1 turns them back into the same
			// bytes before UTF-8 decoding.
			String temp = new String(strBuff.toString().getBytes("ISO-8859-1"),
					"UTF-8");
			result = new JSONObject(temp);
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}
}
