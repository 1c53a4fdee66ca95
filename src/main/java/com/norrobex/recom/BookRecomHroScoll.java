package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 猜你喜欢 of the "go" channel (style 5): book covers in a horizontal scroller.
 */
public class BookRecomHroScoll extends RecomBlockView {

	public BookRecomHroScoll(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_SCROLL, 1);
	}
}
