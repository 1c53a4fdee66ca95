/*
 * Shows a paged book list for a category or for one book, configured from the intent extras funid,
 * id, st, bookname and title. The list, its footer and the loading, network-failure and
 * empty-state views are handed to a CategoryBookLoader, which fills the adapter, starting with
 * load(). Reaching the list's bottom edge simulates a footer click. A translucent status-bar mask
 * view is created once and reapplied when night mode is applied.
 */
package com.norrobex.activity;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.stats.Analytics;
import com.norrobex.category.BookCategoryAdapter;
import com.norrobex.category.CategoryBookLoader;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class BookListActivity extends BaseActivity {
	private BookListActivity self = this;
	private int funId;
    private TopView topView;
    private int bookId = -1;
    private int sourceType = 3;
    private String bookName = "";
    private CategoryBookLoader presenter;
	private View maskView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_category_booklist);
		topView = (TopView)this.findViewById(R.id.topview);
		ThemeUtil.applyTopView(self,topView);
		// funid defaults to 4516 and st defaults to 3 when the extras are absent, and bookId stays
		// -1 without an id extra.
		funId = this.getIntent().getIntExtra("funid", 4516);
		bookId = getIntent().getIntExtra("id", -1);
		sourceType = getIntent().getIntExtra("st", 3);
		bookName = getIntent().getStringExtra("bookname");
		String title = getIntent().getStringExtra("title");
		// A null or empty title leaves the back title blank instead of passing null to the top
		// view.
		String st = "";
		if (title != null && !title.equals(""))
			st = title;
		topView.setBacktTitle(st);
		topView.setBaseActivity(self);
		ListViewExt listView = (ListViewExt)this.findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		// For funId 4024 the title is rebuilt around the book name between two string resources,
		// replacing the title set above.
		if (funId == 4024) {
			topView.setBacktTitle(getString(R.string.booklistactivity_1) + bookName + getString(R.string.booklistactivity_2));
		}
		NetFailShowView netFailShowView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		BookCategoryAdapter bookAdapter = new BookCategoryAdapter(this);
		ListViewBottom footView = new ListViewBottom(this);
		listView.addFooterView(footView);
		listView.setAdapter(bookAdapter);
		// The adapter also handles row taps.
		listView.setOnItemClickListener(bookAdapter);
		// The anonymous edge listener captures this final copy of the footer.
		final ListViewBottom finalFooterView = footView;
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdge(int edge) {
				// Reaching the bottom edge loads the next page
				if (edge == 2)
					finalFooterView.onClick(finalFooterView);
			}
		});
		// The loader gets the same title, funId, bookId, sourceType and bookName that were read
		// from the intent.
		presenter = new CategoryBookLoader(topView, bookAdapter, 0, title, funId, bookId, sourceType, bookName);
		presenter.bindViews(loadingView, footView, netFailShowView, notRecordView, listView);
		presenter.load();
		initTheme();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// The mask is applied with false at creation and with true from applyNightMode.
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void applySkin()  {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(self),SkinHelper.getTopTextColor(self));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int getPageId() {
		return funId;
	}

	@Override
	public String getPageTag() {
		// The page tag is derived from bookId, so it is built from -1 when the intent had no id
		// extra.
		return Analytics.getBookPageTag(bookId);
	}
}
