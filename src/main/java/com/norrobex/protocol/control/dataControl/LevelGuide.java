/*
 * Parses a level-guide payload into a link, guide text and a list of LevelInfo built from the
 * "uli" array. Only JSONException is caught, and it is rethrown with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.LevelInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelGuide implements Control {
	private String href;
	private String guide;
	private List<LevelInfo> levels;

	public LevelGuide(byte[] src) throws JSONException {
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if (json != null) {
				this.href=JsonHelper.getString("href", json);
				this.guide = JsonHelper.getString("guide", json);
				// When "uli" is missing or null, levels stays null rather than becoming an empty
				// list, so getLevels can return null.
				if (!json.isNull("uli")) {
					JSONArray uli = json.getJSONArray("uli");
					levels = new ArrayList<LevelInfo>();
					int sz = uli.length();
					for (int j = 0; j < sz; j++) {
						JSONObject levelInfoJson = uli.getJSONObject(j);
						levels.add(new LevelInfo(levelInfoJson));
					}
				}
			} 
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCLevelGuide解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 20035;
	}

	public String getGuide() {
		return guide;
	}

	public List<LevelInfo> getLevels() {
		return levels;
	}
	
}
