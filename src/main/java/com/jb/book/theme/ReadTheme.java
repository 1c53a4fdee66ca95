package com.jb.book.theme;

import android.graphics.drawable.Drawable;

/**
 * Colours and art of the reader's own lists (notes and bookmarks) in the reader's current look.
 */
public class ReadTheme {
	public int emptyTextColor;
	public int dividerColor;
	public Drawable emptyImage;
	/** Background resource of a note row. */
	public int noteItemBackground;
	public int noteTimeColor;
	public int noteTextColor;
	public int noteRemarkColor;
	/** Icon resources of a note row. */
	public int noteIcon;
	public int noteEditIcon;
}
