package com.norrobex.special;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.recom.RecomBlockView;

import jb.activity.mbook.R;

/**
 * 专题书籍推荐 (style 13): one row per book of a topic. The pace (the block's place among the
 * style-13 blocks of the page, from 2) alternates the background, so that neighbouring topic
 * blocks are told apart.
 */
public class BookSpecialBookView extends RecomBlockView {

	public BookSpecialBookView(Context context, AttributeSet attrs) {
		super(context, attrs, SHAPE_LIST, 1);
	}

	public void setPace(int pace) {
		setBackgroundColor(getResources().getColor(pace % 2 == 0 ? R.color.recom_block_bg
				: R.color.recom_block_bg_alt));
	}
}
