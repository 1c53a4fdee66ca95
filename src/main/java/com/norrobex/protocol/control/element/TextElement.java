/*
 * Models a block of static text parsed from JSON with alignment, a long color, font size and bold
 * flag. Layout code fills the public lines and rects arrays, and setX() and getX() act on the
 * first rect's x, so rects must be set before either is called. It never reports a hit and has no
 * href.
 */
package com.norrobex.protocol.control.element;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.JsonHelper;

public class TextElement implements Control, Element {
	private String text;
	private int align;
	private long color;
	private int fontSize;
	private int boldFlag;

	public String[] lines = null;
	public int[][] rects = null;

	public TextElement(JSONObject json) throws JSONException {
		if (json != null)
		{
			try
			{
				this.text = JsonHelper.getString("value", json);
				this.align = JsonHelper.getInt("align", json);
				// Color is read as a long, unlike ButtonElement, which holds it as an int.
				this.color = JsonHelper.getLong("color", json);
				this.fontSize = JsonHelper.getInt("fontsize", json);
				this.boldFlag = JsonHelper.getInt("isbold", json);
			} catch (JSONException e)
			{
				throw new JSONException("!!!!!BCText解释异常!!!!!");
			}
		}
	}

	public int getType() {
		return 10001;
	}

	public String getText() {
		return text;
	}

	public long getColor() {
		return color;
	}

	public void setColor(long color) {
		this.color = color;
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

	public int getBoldFlag() {
		return boldFlag;
	}

	public boolean contains(int x, int y) {
		return false;
	}

	/**
	 * Only 1 counts as bold; any other flag value is plain.
	 */
	public boolean isBold() {
		return boldFlag == 1;
	}

	public String getHref() {
		return null;
	}

	public void setX(int x) {
		this.rects[0][0] = x;
	}

	public int getX() {
		return this.rects[0][0];
	}

}
