package com.jb.css.parse;

/**
 * A text style of a stylesheet: the paragraph style's fields plus vertical placement, italic,
 * bold and line (1 on), colour, and margins and paddings.
 */
public class TextStyle {
	public int type = StyleType.TEXT;
	public String name = "";
	public int canmix = 0;
	public int align = 0;
	public int sizeType = 0;
	public float size = 0f;
	public int vertical = 0;
	public int italic = 0;
	public int bold = 0;
	public int line = 0;
	public int color = 0;
	public float marginLeft = 0f;
	public float marginRight = 0f;
	public float paddingLeft = 0f;
	public float paddingRight = 0f;
	public float paddingTop = 0f;
}
