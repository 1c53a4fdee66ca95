package com.norrobex.recom;

import android.content.Context;

/**
 * Tab级别推荐 (style 9): the items as tabs in rows of four.
 */
public class BookRecomTabView extends RecomBlockView {

	public BookRecomTabView(Context context) {
		super(context, null, SHAPE_LABEL, 4);
	}
}
