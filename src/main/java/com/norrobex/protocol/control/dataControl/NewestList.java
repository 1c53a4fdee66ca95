/*
 * Parses a payload into a function id and a list of BookMenu built from the "menulist" array. Only
 * JSONException is caught, and it is rethrown with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.BookMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewestList implements Control {
	private int funId;
	private List<BookMenu> menuList;

	public NewestList(byte[] src) throws JSONException {
		String temp = new String(src);
		try {
			JSONObject json = new JSONObject(temp);
			if (json != null) {
				// 解析 funId
				this.funId = JsonHelper.getInt("funid", json);
				// 解析 menu
				parseMenus(json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCNewestList解释JSON数据异常!!!!!");
		}
	}

	public void parseMenus(JSONObject json) throws JSONException {
		// A missing or null "menulist" leaves menuList null, so getMenus can return null.
		if (!json.isNull("menulist")) {
			JSONArray menuJsonArray = json.getJSONArray("menulist");
			List<BookMenu> menuItems = new ArrayList<BookMenu>();
			int menuJsonArrayCount = menuJsonArray.length();
			for (int i = 0; i < menuJsonArrayCount; i++) {
				JSONObject menuJson = menuJsonArray.getJSONObject(i);
				BookMenu menu = new BookMenu(menuJson);
					menuItems.add(menu);
			}
			// Each call to parseMenus replaces the list rather than appending to it.
			setMenus(menuItems);
		}
	}

	@Override
	public int getType() {
		return 20019;
	}

	public List<BookMenu> getMenus() {
		return menuList;
	}

	public void setMenus(List<BookMenu> menuList) {
		this.menuList = menuList;
	}
}
