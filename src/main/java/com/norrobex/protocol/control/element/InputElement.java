/*
 * Models a text input box parsed from JSON: field name, data type, alignment, maximum length, rows
 * and columns, initial value, value type and font size. The Android EditText that shows it and its
 * position are stored in public fields by other code. The element never counts as hit and has no
 * href.
 */
package com.norrobex.protocol.control.element;

import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.JsonHelper;

/**
 * [文件说明]构建输入框
 * */
public class InputElement implements Control, Element {
	private String name;
	private int dataType;
	private int align;
	/**
	 * When json is null these defaults remain: length 10, one row, col 10, value type 1, font size
	 * -1, and -1 for every position field.
	 */
	private int length = 10;
	private int row = 1;
	/**
	 * Initialisers run in order, so col takes length's default of 10; a later change to length
	 * does not change col.
	 */
	private int col = length;
	private String value;
	private int valueType = 1;
	private int fontSize = -1;
	public EditText editText;
	public int left = -1, top = -1, width = -1, height = -1;

	/**
	 * Every listed key is read in turn, replacing the defaults; any JSONException is rethrown with
	 * a fixed message.
	 */
	public InputElement(JSONObject json) throws JSONException {
		if (json != null)
		{
			try
			{
				this.name = JsonHelper.getString("name", json);
				this.dataType = JsonHelper.getInt("datatype", json);
				this.align = JsonHelper.getInt("align", json);
				this.length = JsonHelper.getInt("length", json);
				this.row = JsonHelper.getInt("row", json);
				this.col = JsonHelper.getInt("col", json);
				this.value = JsonHelper.getString("value", json);
				this.valueType = JsonHelper.getInt("valuetype", json);
				this.fontSize = JsonHelper.getInt("fontsize", json);
			} catch (JSONException e)
			{
				throw new JSONException("!!!!!BCInputbox解释异常!!!!!");
			}
		}
	}

	public int getType() {
		return 10006;
	}

	public String getName() {
		return name;
	}

	public int getAlign() {
		return align;
	}

	public int getLength() {
		return length;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public String getValue() {
		return value;
	}

	public int getValueType() {
		return valueType;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Always false, so taps on an input box are never reported as hits by this method.
	 */
	public boolean contains(int x, int y) {
		return false;
	}

	public String getHref() {
		return null;
	}

	public void setX(int x) {
		this.left = x;
	}

	public int getX() {
		return this.left;
	}
}
