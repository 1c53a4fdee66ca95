package com.jb.css.parse;

/**
 * A box style of a stylesheet: the paragraph style's fields plus the box's width, height and
 * gravity.
 */
public class BoxStyle {
	public int type = StyleType.BOX;
	public String name = "";
	public int canmix = 0;
	public int align = 0;
	public int sizeType = 0;
	public float size = 0f;
	public float width = 0f;
	public float height = 0f;
	public int gravity = 0;
}
