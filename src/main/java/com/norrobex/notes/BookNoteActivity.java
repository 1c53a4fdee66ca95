/*
 * Shows one book's saved notes in a list under a header and reloads them each time the screen
 * resumes. The book id comes from the intent, and its BookRecord is read through BookDao and
 * handed to the NoteListAdapter. NoteListHelper links that adapter to the header and to the
 * loading, footer, failure and empty views, and its refresh fills the list. The adapter's row
 * buttons delete or edit a note and then call reloadNotes, so the list and the header count stay
 * in step with the database.
 */
package com.norrobex.notes;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.bookdir.DividerUtil;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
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

public class BookNoteActivity extends BaseActivity {
	private BookNoteActivity host = this;
	private NoteListAdapter noteAdapter;
	private TopView topView;
	private NoteHeaderView headerView;
	private BookRecord bookInfo;
	private View maskView;
	private NoteListHelper helper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_note);

		topView = (TopView) findViewById(R.id.topview);
		topView.setBacktTitle(R.string.booknoteactivity_1);
		topView.setBaseActivity(host);
		topView.setRightButtomsVisibility(View.GONE);
		ThemeUtil.applyTopView(host, topView);
		// The id is read with -1 as the default. The adapter checks bookInfo for null before it
		// loads anything.
		int bookId = getIntent().getIntExtra("bookId", -1);
		bookInfo = BookDao.getInstance().getBook((long) bookId);
		noteAdapter = new NoteListAdapter(this, bookInfo);
		headerView = new NoteHeaderView(this);

		NetFailShowView netfailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		ListViewBottom footerView = new ListViewBottom(this);
		ListViewExt listView = (ListViewExt) findViewById(R.id.listview);
		// The header is added before setAdapter, which older Android releases require. Passing
		// false makes the header row not selectable.
		listView.addHeaderView(headerView, null, false);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(2);
		ThemeUtil.setupListView(listView, 1, null);
		listView.setDivider(DividerUtil.createDivider(getResources().getColor(
				android.R.color.transparent),
				getResources().getColor(R.color.booklist_v_color)));
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(noteAdapter);
		// Rows have no click action of their own. Delete and edit work through the buttons that
		// the adapter wires into each row.
		listView.setOnItemClickListener(null);

		helper = new NoteListHelper(headerView, noteAdapter);
		helper.bindViews(loadingView, footerView, netfailView,
				notRecordView, listView);
		helper.load();

		initTheme();
		applySkin();

		//根据设置做夜间模式判断
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this,maskView,false);
	}

	@Override
	protected void applySkin(){
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(host), SkinHelper.getTopTextColor(host));
		headerView.setBackgroundDrawable(SkinHelper.getTopBackground(host));
	}



	@Override
	protected void applyNightMode(){
		super.applyNightMode();
		StatusBarUtil.applyMask(this,maskView,true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up notes changed on other screens while this one was
		// hidden.
		reloadNotes();
	}

	/**
	 * The adapter calls this after it deletes a note or when an edit dialog closes.
	 */
	public void reloadNotes() {
		helper.refresh();
	}
}
