/*
 * Holds a JSON object's header strings plus the entries of its "reclist" array, and serves that
 * list through LayoutControl. Each of the three constructors reads the same header keys and then
 * calls parseRecList, which turns each reclist element into a RecInfo. The byte and String
 * constructors rethrow parse errors, while the JSONObject constructor prints them and keeps what
 * it read. getCount and getElement are read together: getCount gives the bound, and getElement
 * returns the cover image of the entry at that position.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.protocol.data.VoteQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装reclist数据
 */
public class DcRecList implements LayoutControl {

	/**
	 * Set by no constructor; only setRequest assigns it, so it stays null until a caller does.
	 */
	private VoteQuestion request;
	public void setRequest(VoteQuestion request) {
		this.request = request;
	}
	public VoteQuestion getRequest() {
		return request;
	}

	@Override
	public int getType() {
		// Fixed layout-type code returned to LayoutControl callers; RecAndBookList returns 20037
		// and RecordList 20011 for their own shapes.
		return 20009;
	}

	public DcRecList() {

	}

	/**
	 * The bytes are decoded with the platform default charset. Only this constructor reads
	 * "updatetime" and keeps the decoded text in rawJson, and rawJson is set only after every
	 * field and the reclist have parsed.
	 */
	public DcRecList(byte[] data) throws JSONException { // 用data封装reclist数据
		JSONObject json = null;
		String strjson = new String(data);
		try {
			json = new JSONObject(strjson);
			if (json != null) {
				this.href = JsonHelper.getString("href", json);
				this.title = JsonHelper.getString("title", json);
				this.style = JsonHelper.getInt("style", json);
				this.updateTime = JsonHelper.getString("updatetime", json);
				this.description = JsonHelper.getString("description", json);
				this.icon = JsonHelper.getString("icon", json);
				this.defaultColor = JsonHelper
						.getString("defaultcolor", json);
				this.subtitle = JsonHelper.getString("subtitle", json);
				this.dotId = JsonHelper.getString("dotId", json);
				this.dotStyle = JsonHelper.getString("dotStyle", json);
				this.tabDot = JsonHelper.getString("tabDot", json);
				parseRecList(json);
			}
			this.rawJson = strjson;
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
		}
	}

	/**
	 * Same parsing as the byte constructor, except that updateTime and rawJson stay null.
	 */
	public DcRecList(String strjson) throws JSONException {
		JSONObject json = null;
		try {
			json = new JSONObject(strjson);
			if (json != null) {
				this.href = JsonHelper.getString("href", json);
				this.title = JsonHelper.getString("title", json);
				this.style = JsonHelper.getInt("style", json);
				this.description = JsonHelper.getString("description", json);
				this.icon = JsonHelper.getString("icon", json);
				this.defaultColor = JsonHelper
						.getString("defaultcolor", json);
				this.subtitle = JsonHelper.getString("subtitle", json);
				this.dotId = JsonHelper.getString("dotId", json);
				this.dotStyle = JsonHelper.getString("dotStyle", json);
				this.tabDot = JsonHelper.getString("tabDot", json);
				parseRecList(json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
		}
	}

	/**
	 * Never throws. A null argument leaves every field at its default. On a JSONException the
	 * stack trace is printed, and the fields read before the failing key keep their values.
	 */
	public DcRecList(JSONObject json) {
		if (json != null) {
			try {
				this.href = JsonHelper.getString("href", json);
				this.title = JsonHelper.getString("title", json);
				this.style = JsonHelper.getInt("style", json);
				this.description = JsonHelper.getString("description", json);
				this.icon = JsonHelper.getString("icon", json);
				this.defaultColor = JsonHelper
						.getString("defaultcolor", json);
				this.subtitle = JsonHelper.getString("subtitle", json);
				this.dotId = JsonHelper.getString("dotId", json);
				this.dotStyle = JsonHelper.getString("dotStyle", json);
				this.tabDot = JsonHelper.getString("tabDot", json);

				parseRecList(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 布局样式 */
	private int style;

	public int getStyle() {
		return style;
	}

	public String rawJson;

	/**
	 * 解析reclist中的数据
	 */
	public void parseRecList(JSONObject json) throws JSONException {
		// isNull is true when the key is absent and when it holds JSON null. In both cases
		// recInfos keeps its previous value, which is null on a freshly built object.
		if (!json.isNull("reclist")) {
			JSONArray booksJson = json.getJSONArray("reclist"); // 取得reclist的数据

			List<RecInfo> books = new ArrayList<RecInfo>();
			JSONObject bookJson;
			RecInfo info;
			// Every element must be a JSON object. Entries are built in array order, so position i
			// in recInfos matches index i in the reclist array, and that is what getElement relies
			// on.
			for (int i = 0, len = booksJson.length(); i < len; i++) {
				bookJson = booksJson.getJSONObject(i);
				info = new RecInfo(bookJson);
				books.add(info);
			}
			// The list is replaced rather than appended, so a second call keeps only the last
			// reclist parsed.
			setRecInfos(books);
		}
	}

	/** 超链接地址 */
	private String href;

	public String getHref() {
		return href;
	}

	/** 标题 */
	private String title;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	private String updateTime;

	/** 推荐语 */
	private String description;

	private String icon;

	public String getIcon() {
		return icon;
	}

	private String defaultColor;

	public String getDefaultColor() {
		return defaultColor;
	}

	private String subtitle;

	public String getSubtitle() {
		return subtitle;
	}

	private String dotId;

	private String dotStyle;

	private String tabDot;

	private List<RecInfo> recInfos;

	public List<RecInfo> getRecInfos() {
		return recInfos;
	}

	public void setRecInfos(List<RecInfo> recInfos) {
		this.recInfos = recInfos;
	}

	@Override
	public int getCount() {
		// Returns 0 when no reclist was parsed, so callers can loop without a null check.
		return recInfos != null ? recInfos.size() : 0;
	}

	@Override
	public ImageElement getElement(int pos) {
		// pos must lie in 0..getCount()-1, and getCount() must be positive. The cover comes from
		// RecInfo and may itself be null.
		return recInfos.get(pos).getCover();
	}

	public String getDotId() {
		return dotId;
	}

}
