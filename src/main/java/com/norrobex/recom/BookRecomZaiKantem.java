package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 再看看 (style 6): one row per book.
 */
public class BookRecomZaiKantem extends RecomBlockView {

	public BookRecomZaiKantem(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_LIST, 1);
	}
}
