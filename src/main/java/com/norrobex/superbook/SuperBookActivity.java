package com.norrobex.superbook;

import com.norrobex.recom.BookRecomActivity;

import jb.activity.mbook.R;

/**
 * 免费超市 (the free books market, request 4454): its recommendation page.
 */
public class SuperBookActivity extends BookRecomActivity {
	private static final int FUN_ID = 4454;

	@Override
	protected int pageFunId() {
		return FUN_ID;
	}

	@Override
	protected String pageTitle() {
		return getString(R.string.superbook_title);
	}
}
