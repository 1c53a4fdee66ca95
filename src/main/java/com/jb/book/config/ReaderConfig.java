package com.jb.book.config;

/**
 * How the reader lays out and paints a page: text size, colours, line spacing and margins (sizes
 * in dp).
 */
public class ReaderConfig {
	public int textSize = 18;
	public int textColor = 0xff333333;
	public int backgroundColor = 0xfff5eedc;
	/** Extra space between lines, as a multiple of the text size. */
	public float lineSpacing = 0.4f;
	public int marginHorizontal = 16;
	public int marginVertical = 20;
}
