/*
 * Screen that hosts a NoteListView inside a full-size content area. It styles the view's title bar
 * from the current skin and adds a mask view that applyNightMode refreshes. The list is refreshed
 * each time the screen resumes.
 */
package com.norrobex.notes;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class ReadingNoteActivity extends BaseActivity {
	private ReadingNoteActivity host = this;
	NoteListView readingView = null;

	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_readingnote);
		// The view is built in code with null attributes and added to the content container with
		// match-parent size on both axes.
		readingView = new NoteListView(this, null);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		readingView.setLayoutParams(lp);
		readingView.setBackgroundResource(R.color.white);
		((LinearLayout) findViewById(R.id.readingnote_llyt_content)).addView(readingView);
		ThemeUtil.applyTopView(host, readingView.titleBar);

		initTheme();
		applySkin();

		//根据设置做夜间模式判断
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// The mask is applied with false at creation and with true when applyNightMode runs.
		StatusBarUtil.applyMask(this,maskView,false);
	}

	@Override
	protected void applySkin(){
		super.applySkin();
		readingView.titleBar.setBackgroundDrawable(SkinHelper.getTopBackground(host));
	}


	@Override
	protected void applyNightMode(){
		super.applyNightMode();
		StatusBarUtil.applyMask(this,maskView,true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume shows notes that changed while the screen was hidden.
		readingView.refresh();
	}

	@Override
	public int getPageId() {
		return -1192;
	}
}
