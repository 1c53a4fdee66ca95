/*
 * Parses a category-list reply with three parts. The "typelist" entries become BookGroup objects
 * for layout, while the "midlist" and "largelist" entries are kept in maps keyed by each item's
 * getId. Page counters are read first, then the list, then the two maps. getMidItem and
 * getLargeItem look entries up by id and return null when the map or the id is absent. JSON errors
 * are rethrown as one JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.data.BookGroup;
import com.norrobex.protocol.data.ChannelInfo;
import com.norrobex.protocol.data.ChannelUpdateInfo;

/**
 * <p>Description: 分类列表返回协议</p>
 */
public class TypeListResponse implements LayoutControl {

	private List<BookGroup> types;
	private String href;
	private int total;
	private int totalPage;
	private int currentPage;
	/**
	 * Stays null when the reply has no "midlist" array, and largeMap likewise stays null without
	 * "largelist".
	 */
	private Map<Integer, ChannelUpdateInfo> midMap;
	private Map<Integer, ChannelInfo> largeMap;
	
	public Map<Integer, ChannelUpdateInfo> getMidMap() {
		return midMap;
	}

	public Map<Integer, ChannelInfo> getLargeMap() {
		return largeMap;
	}

	public TypeListResponse(byte[] data) throws JSONException {
		String jsonStr = new String(data);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if (json != null) {
				this.href = JsonHelper.getString("href", json);
				this.total = JsonHelper.getInt("total", json);
				this.totalPage = JsonHelper.getInt("totalpage", json);
				this.currentPage = JsonHelper.getInt("currentpage", json);
				parseTypeList(json);
				// getJsonArray gives null for a missing or JSON-null key, so the map is created
				// only when the array exists.
				JSONArray midArray = JsonHelper.getJsonArray("midlist", json);
				if (null != midArray) {
					midMap = new HashMap<Integer, ChannelUpdateInfo>();
					ChannelUpdateInfo sub = null;
					int length = midArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = midArray.getJSONObject(i);
						sub = new ChannelUpdateInfo(item);
						// Items that share an id overwrite each other, so the last one in array
						// order wins. For example, two entries with id 5 leave only the second in
						// the map.
						midMap.put(sub.getId(), sub);
					}
				}
				JSONArray largeArray = JsonHelper.getJsonArray("largelist", json);
				if (null != largeArray) {
					largeMap = new HashMap<Integer, ChannelInfo>();
					ChannelInfo sub = null;
					int length = largeArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = largeArray.getJSONObject(i);
						sub = new ChannelInfo(item);
						largeMap.put(sub.getId(), sub);
					}
				}
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCTypeList解释JSON数据异常!!!!!");
		} finally {
			json = null;
			jsonStr = null;
		}
	}

	/**
	 * Stores the list only after every entry has parsed. A missing "typelist" leaves types null,
	 * which getCount reports as 0.
	 */
	public void parseTypeList(JSONObject root) throws JSONException {
		if (!root.isNull("typelist")) {
			JSONArray typelist = root.getJSONArray("typelist");
			List<BookGroup> tmplist = new ArrayList<BookGroup>();
			int length = typelist.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = typelist.getJSONObject(i);
				tmplist.add(new BookGroup(item));
			}
			setTypes(tmplist);
		}
	}

	@Override
	public int getType() {
		return 20001;
	}

	public List<BookGroup> getTypes() {
		return types;
	}

	public void setTypes(List<BookGroup> types) {
		this.types = types;
	}

	@Override
	public int getCount() {
		return types != null ? types.size() : 0;
	}

	@Override
	public ImageElement getElement(int i) {
		// i must lie in 0..getCount()-1, and the cover of the i-th group is returned.
		return types.get(i).getCover();
	}
	
	public ChannelUpdateInfo getMidItem(int id){
		if (midMap == null) {
			return null;
		}
		return midMap.get(id);
	}
	
	public ChannelInfo getLargeItem(int id){
		if (largeMap == null) {
			return null;
		}
		return largeMap.get(id);
	}
}
