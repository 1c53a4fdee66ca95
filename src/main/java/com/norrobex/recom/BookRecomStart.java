package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Start级别推荐 (style 8): one row per book with its blurb.
 */
public class BookRecomStart extends RecomBlockView {

	public BookRecomStart(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_LIST, 1);
	}
}
