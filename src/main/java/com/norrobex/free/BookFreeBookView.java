package com.norrobex.free;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 限免书籍 (style 12): covers of the free books in rows of three.
 */
public class BookFreeBookView extends RecomBlockView {

	public BookFreeBookView(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_GRID, 3);
	}
}
