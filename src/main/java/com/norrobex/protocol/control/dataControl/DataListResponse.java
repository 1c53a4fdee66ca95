/*
 * Parses a reply holding "type", "funid" and a "datalist" array whose entries become FaceInfo
 * objects. dataList stays null when the array is absent or JSON-null. Any JSON error is rethrown
 * as one JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.FaceInfo;

public class DataListResponse implements Control {

	private int type;
	private int funId;
	private List<FaceInfo> dataList = null;

	public DataListResponse(byte[] data) throws JSONException {
		String strJson = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(strJson);
			if (null != json) {
				this.type = JsonHelper.getInt("type", json);
				this.funId = JsonHelper.getInt("funid", json);
				parseDataList(json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCTypeList解释JSON数据异常!!!!!");
		} finally {
			json = null;
			strJson = null;
		}
	}

	/**
	 * dataList is assigned only after the loop finishes, so an entry that fails to parse never
	 * leaves a half-filled list in the field.
	 */
	private void parseDataList(JSONObject json) throws JSONException {
		if (false == json.isNull("datalist")) {
			JSONArray dataArray = json.getJSONArray("datalist");
			List<FaceInfo> tempList = new ArrayList<FaceInfo>();
			int length = dataArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = dataArray.getJSONObject(i);
				tempList.add(new FaceInfo(item));
			}
			this.dataList = tempList;
		}
	}

	@Override
	public int getType() {
		return 20024;
	}

	public List<FaceInfo> getDataList() {
		return dataList;
	}
}
