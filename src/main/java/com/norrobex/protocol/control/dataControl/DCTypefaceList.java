/*
 * Parses a typeface list response into AdInfo entries and keeps the original JSON text. The byte
 * constructor decodes the bytes and delegates to the String constructor, which stores the text
 * before calling parseTypefaces.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.AdInfo;

public class DCTypefaceList implements Control {

	private List<AdInfo> typefaces = null;
	private String json = null;
	
	public List<AdInfo> getTypefaces() {
		return typefaces;
	}

	public String getJson() {
		return json;
	}

	public DCTypefaceList(byte[] protocolData) throws JSONException {
		this(new String(protocolData));
	}

	public DCTypefaceList(String json) throws JSONException {
		this.json = json;
		try {
			JSONObject jsonObject = new JSONObject(this.json);
			if (jsonObject != null) {
				parseTypefaces(jsonObject);
			}
		} catch (Exception ex) {
			// Any exception during parsing, including one from AdInfo, is rethrown as a
			// JSONException with a fixed message.
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		} finally {

		}
	}

	/**
	 * Creates the list on first use and then appends to it, so a second call adds entries after
	 * the existing ones. typefaces stays null if "typefaceList" is missing or JSON null.
	 */
	protected void parseTypefaces(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("typefaceList")) {
			JSONArray jsonObjTypeFaces = jsonObject.getJSONArray("typefaceList");
			if (null == typefaces) {
				typefaces = new ArrayList<AdInfo>();
			}
			int len = jsonObjTypeFaces.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonTypeFaceObj = jsonObjTypeFaces.getJSONObject(i);
				AdInfo typeface = new AdInfo(jsonTypeFaceObj);
				typefaces.add(typeface);
			}
		}
	}

	@Override
	public int getType() {
		// Returns the fixed code 20029 for this response.
		return 20029;
	}
}
