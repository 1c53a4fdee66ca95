package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A banner picture of a switching banner. Holds the banner's selection callback, implemented by
 * the shelf banner.
 */
public class SwitcherImageView extends ImageView {

	/** Told which item (and its view) the banner has selected. */
	public interface OnItemClickListener<T> {
		void onBannerSelected(View view, T item);
	}

	public SwitcherImageView(Context context) {
		super(context);
	}

	public SwitcherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
