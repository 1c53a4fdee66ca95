/*
 * Models a tappable button parsed from a JSON object, carrying its label, alignment, font size,
 * link target, size strings and an embedded image. Layout code fills the public position fields,
 * which contains() then uses for hit testing. As a LayoutControl it presents its embedded image as
 * its only child. Bold and color keep their defaults here and are set by subclasses such as the
 * countdown button.
 */
package com.norrobex.protocol.control.element;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.dataControl.JsonHelper;

public class ButtonElement implements Element, LayoutControl {
	protected String text;
	private int fontSize;
	private int align;
	private String href;
	private String widthValue;
	private String heightValue;
	private ImageElement image;
	public int left, top, width, height;
	public int borderWidth;
	public int offsetX;
	public int offsetY;
	public int index;
	/**
	 * Only the value 1 means bold in isBold(); subclasses write this field.
	 */
	protected int boldFlag = 0;
	protected int color = Color.BLACK;

	/**
	 * A null json leaves every field at its default; any JSONException from a read is replaced by
	 * one with a fixed message.
	 */
	public ButtonElement(JSONObject json) throws JSONException {
		if (json != null)
		{
			try
			{
				this.text = JsonHelper.getString("value", json);
				this.align = JsonHelper.getInt("align", json);
				this.image = JsonHelper.newListItem(json);
				this.fontSize = JsonHelper.getInt("fontsize", json);
				this.href = JsonHelper.getString("href", json);
				this.widthValue=JsonHelper.getString("width", json);
				this.heightValue=JsonHelper.getString("height", json);
			} catch (JSONException e)
			{
				throw new JSONException("!!!!!BCButton解释异常!!!!!");
			}
		}
	}

	@Override
	public int getType() {
		return 10004;
	}

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text=text;
	}

	public int getAlign() {
		return align;
	}

	public ImageElement getImage() {
		return this.image;
	}

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Maps 0 to 1 so a zero size is never stored; the constructor assigns the field directly, so a
	 * 0 read from JSON stays 0.
	 */
	public void setFontSize(int fontSize) {
		if (fontSize == 0)
		{
			this.fontSize = 1;
		} else
		{
			this.fontSize = fontSize;
		}
	}

	public String getHref() {
		return href;
	}
	
	public String getWidthValue() {
		return widthValue;
	}
	
	public String getHeightValue() {
		return heightValue;
	}

	/**
	 * 获取元素个数
	 * */
	@Override
	public int getCount() {
		return 1;
	}

	/**
	 * 通过索引获取子元素
	 * */
	@Override
	public ImageElement getElement(int index) {
		// The index is ignored: the embedded image is the single child reported by getCount().
		return this.image;
	}

	/**
	 * Returns false without a non-empty href. Bounds are strict, so with left 10 and width 20 only
	 * x from 11 to 29 hits; the same holds vertically with top and height.
	 */
	public boolean contains(int x, int y) {
		if (href == null || href.length() == 0) {
			return false;
		}
		if ((left < x) && (x < left + width) && (top < y)
				&& (y < top + height)) {
			return true;
		}
		return false;
	}

	public void setX(int x) {
		this.left = x;
	}

	public int getX() {
		return this.left;
	}

	public boolean isBold() {
		return boldFlag == 1;
	}

	/**
	 * The int color is widened to long; without a subclass setting it, the value is Color.BLACK.
	 */
	public long getColor() {
		return color;
	}
}
