package com.norrobex.free;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 限免 list (style 11): one row per free book.
 */
public class BookFreeLumpView extends RecomBlockView {

	public BookFreeLumpView(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_LIST, 1);
	}
}
