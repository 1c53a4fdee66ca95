package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picture banner of style 126.
 */
public class BookRecomFitSizeBannerView extends RecomBlockView {

	public BookRecomFitSizeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_BANNER, 1);
	}
}
