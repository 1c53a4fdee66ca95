package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 猜你喜欢 (style 5): book covers in rows of four.
 */
public class BookRecomGuessLike extends RecomBlockView {

	public BookRecomGuessLike(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_GRID, 4);
	}
}
