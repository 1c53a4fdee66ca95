package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 易点 (style 4): short entries in rows of three.
 */
public class BookRecomYiDianItem extends RecomBlockView {

	public BookRecomYiDianItem(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_LABEL, 3);
	}
}
