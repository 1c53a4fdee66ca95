/*
 * Holds a single key string as a control whose type code is fixed at 0.
 */
package com.norrobex.protocol.control;

public class ControlKey implements Control{
	private String key=null;
	
	public ControlKey(String key){
		this.key=key;
	}
	
	public int getType() {
		return 0;
	}

	public String getKey() {
		return key;
	}
}
