/*
 * Declares the common contract by which each control reports a numeric type code.
 */
package com.norrobex.protocol.control;

public interface Control {
	/**
	 * [说明]控件类型
	 * */
	public int getType();
}
