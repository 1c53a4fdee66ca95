package com.norrobex.protocol.data;

public class TypedValue
{
	// 使用标记
	private int type;
	// 值
	private String value;
	
	/**
	 * The type is stored, but only the value has a getter here.
	 */
	public TypedValue(int type, String value)
	{
		setType(type);
		setValue(value);
	}
	
	public void setType(int type)
	{
		this.type = type;
	}


	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
