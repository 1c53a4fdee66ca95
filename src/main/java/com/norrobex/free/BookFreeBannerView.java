package com.norrobex.free;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

/**
 * 限免 banner (style 10).
 */
public class BookFreeBannerView extends RecomBlockView {

	public BookFreeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_BANNER, 1);
	}
}
