/*
 * Carries a data type and a count parsed from the dtype and num keys. As an Element it is inert:
 * it is never hit, has no href, reports alignment and x of 0, and setX() ignores its argument. Its
 * position fields start at -1.
 */
package com.norrobex.protocol.control.element;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.JsonHelper;

public class TypesetElement implements Control, Element {
	private int dataType;
	private int number;
	public int left = -1, top = -1, width = -1, height = -1;

	public TypesetElement(JSONObject json) throws JSONException {
		if (json != null)
		{
			try
			{
				this.dataType = JsonHelper.getInt("dtype", json);
				this.number = JsonHelper.getInt("num", json);
			} catch (JSONException e)
			{
				throw new JSONException("!!!!!BCTypeset解释异常!!!!!");
			}
		}
	}

	public int getType() {
		return 10005;
	}

	public int getDataType() {
		return dataType;
	}

	public int getNumber() {
		return number;
	}

	public boolean contains(int x, int y) {
		return false;
	}

	@Override
	public String getHref() {
		return null;
	}

	@Override
	public void setX(int x) {
	}

	@Override
	public int getAlign() {
		return 0;
	}

	@Override
	public int getX() {
		return 0;
	}

}
