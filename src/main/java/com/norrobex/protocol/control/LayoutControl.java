/*
 * Exposes a control's images by count and index, for callers that walk them in a loop.
 */
package com.norrobex.protocol.control;

import com.norrobex.protocol.control.element.ImageElement;

public interface LayoutControl extends Control{
	public abstract int getCount();
	public abstract ImageElement getElement(int index);
}
