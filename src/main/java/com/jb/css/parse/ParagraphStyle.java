package com.jb.css.parse;

/**
 * A paragraph style of a stylesheet: its entry type and name, whether it may mix with others
 * (canmix 1), alignment and font size (sizeType says how size is meant).
 */
public class ParagraphStyle {
	public int type = StyleType.PARAGRAPH;
	public String name = "";
	public int canmix = 0;
	public int align = 0;
	public int sizeType = 0;
	public float size = 0f;
}
