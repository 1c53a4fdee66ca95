package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 系统链接 (style 7): one text link per item.
 */
public class BookRecomTextLinkItem extends RecomBlockView {

	public BookRecomTextLinkItem(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_TEXT, 1);
	}
}
