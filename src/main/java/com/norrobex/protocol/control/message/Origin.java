/*
 * A mutable x and y origin held in public int fields, both starting at 0.
 */
package com.norrobex.protocol.control.message;

public class Origin {

	public int originX = 0;
	public int originY = 0;
}
