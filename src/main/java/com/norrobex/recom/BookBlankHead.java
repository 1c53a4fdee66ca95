package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A block of a style the app does not draw: an empty view in its place.
 */
public class BookBlankHead extends RecomBlockView {

	public BookBlankHead(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_BLANK, 1);
	}
}
