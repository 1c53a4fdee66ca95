/*
 * Common interface for page elements that can be hit-tested, moved horizontally and asked for
 * alignment and link target.
 */
package com.norrobex.protocol.control.element;

public interface Element {
	public abstract boolean contains(int x, int y);

	public abstract void setX(int x);

	public abstract int getAlign();

	public abstract String getHref();

	public abstract int getX();
}
