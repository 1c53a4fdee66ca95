package com.norrobex.recom;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norrobex.BaseActivity;

import jb.activity.mbook.R;

/**
 * A recommendation page of its own for any funid (extras "funid", and "name" for the title), such
 * as the free books channel: the same page as the bookstore tabs, with a back button.
 */
public class BookRecomActivity extends BaseActivity {

	private RecomFragment fragment;
	private int funId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recom_activity);
		funId = pageFunId();
		String name = pageTitle();
		fragment = new RecomFragment(this, (ViewGroup) findViewById(R.id.recom_frame), funId, null);
		setupPage(fragment);
		fragment.getTopView().setBackIconVisibility(View.VISIBLE);
		fragment.getTopView().setBacktTitle(name == null ? "" : name);
		fragment.getTopView().setBaseActivity(this);
		fragment.onShow();
		initTheme();
		applySkin();
	}

	/** The request of the page's blocks: extra "funid". */
	protected int pageFunId() {
		return getIntent().getIntExtra("funid", 0);
	}

	/** The page's title: extra "name". */
	protected String pageTitle() {
		return getIntent().getStringExtra("name");
	}

	/** Adds what a page of another kind asks along with its request. */
	protected void setupPage(RecomFragment fragment) {
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		fragment.applyTheme();
	}

	@Override
	public int getPageId() {
		return funId;
	}
}
