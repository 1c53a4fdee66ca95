package com.norrobex.recom;

import android.content.Context;

/**
 * 焦点图 (styles 1, 100): the block's wide pictures side by side.
 */
public class BookRecomBannerView extends RecomBlockView {

	public BookRecomBannerView(Context context) {
		super(context, null, SHAPE_BANNER, 1);
	}
}
