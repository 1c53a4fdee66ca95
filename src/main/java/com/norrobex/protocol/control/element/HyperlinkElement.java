/*
 * Models a text link parsed from JSON. The public lines and rects arrays hold its wrapped lines
 * and per-row boxes, which contains(), setX() and getX() read, so they must be filled before those
 * calls.
 */
package com.norrobex.protocol.control.element;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.JsonHelper;

public class HyperlinkElement implements Control, Element {
	private String text;
	private int fontSize;
	private int align;
	private String href;
	public String[] lines = null;
	public int[][] rects = null;
	public int top;

	public HyperlinkElement(JSONObject json) throws JSONException {
		if (json != null)
		{
			try
			{
				this.text = JsonHelper.getString("value", json);
				this.align = JsonHelper.getInt("align", json);
				this.fontSize = JsonHelper.getInt("fontsize", json);
				this.href = JsonHelper.getString("href", json);
			} catch (JSONException e)
			{
				throw new JSONException("!!!!!BCHyperlink解释异常!!!!!");
			}
		}
	}

	public int getType() {
		return 10002;
	}

	public String getText() {
		return text;
	}

	public int getAlign() {
		return align;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getHref() {
		return href;
	}

	/**
	 * A point hits when it falls strictly inside any row's box. Row r spans x from rects[r][0] for
	 * rects[r][2], and y from rects[r][1] minus the font size for a height of top plus the font
	 * size. With row {5, 40, 100}, font size 16 and top 0, x must lie between 5 and 105 and y
	 * between 24 and 40.
	 */
	public boolean contains(int x, int y) {
		if (href == null || href.length() == 0) {
			return false;
		}
		int trueY = top + fontSize;
		int length = rects.length;
		int fontSize = getFontSize();
		for (int rowIndex = 0; rowIndex < length; rowIndex++) {
			int rId = rects[rowIndex][0];
			int rY = rects[rowIndex][1] - fontSize;
			int width = rects[rowIndex][2];
			if ((rId < x) && (x < rId + width) && (rY < y)
					&& (y < rY + trueY)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves only the first row's x, so later rows keep their positions.
	 */
	public void setX(int x) {
		this.rects[0][0] = x;
	}

	public int getX() {
		return this.rects[0][0];
	}

}
