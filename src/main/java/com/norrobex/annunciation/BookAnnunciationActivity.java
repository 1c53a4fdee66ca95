package com.norrobex.annunciation;

import com.norrobex.recom.BookRecomActivity;
import com.norrobex.recom.RecomFragment;

/**
 * 快报 (a news bulletin): the blocks of request "ty" for bulletin "id", such as the announcement
 * blocks with their read and click counts, titled with extra "name".
 */
public class BookAnnunciationActivity extends BookRecomActivity {

	@Override
	protected int pageFunId() {
		return getIntent().getIntExtra("ty", 0);
	}

	@Override
	protected void setupPage(RecomFragment fragment) {
		fragment.addParam("id", getIntent().getIntExtra("id", 0));
	}
}
