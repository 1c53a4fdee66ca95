/*
 * List view for a book's notes that delegates its data and its click and long-click handling to a
 * ReadingNoteAdapter. It styles the inner list with transparent row selection, a two-pixel divider
 * and 30-pixel side padding. loadNotes passes its arguments straight to the adapter. applySkin
 * recolours the empty view and the divider when given a ReadTheme.
 */
package com.norrobex.notes;

import android.content.Context;
import android.util.AttributeSet;

import com.norrobex.bookdir.DividerUtil;
import com.norrobex.view.StateListView;
import com.jb.book.theme.ReadTheme;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * 书籍笔记可编辑列表
 */

public class NoteEditableListView extends StateListView {


	ReadingNoteAdapter adapter = null;
	public NoteEditableListView(Context context, AttributeSet attrs) {
		super(context, attrs, false);
		adapter = new ReadingNoteAdapter(getContext(), this);
		listView.setAdapter(adapter);
		// The same adapter handles item clicks, which jump into the reader, and long clicks, which
		// open the note menu.
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);
		ThemeUtil.setupListView(listView, 1, null);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(2);
		listView.setPadding(30, 0, 30, 0);
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(DividerUtil.createDivider(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.booklist_v_color)));
	}
	
	/**
	 * 加载笔记
	 * @param bookKey 书籍标识
	 * @param bookId 书籍在藏书的id
	 * @param mode 点击笔记时的跳转模式
	 */
	public void loadNotes(String bookKey, int bookId, int mode){
		adapter.loadNotes(bookKey, bookId, mode);
	}
	
	public void applySkin(ReadTheme skin) {
		if (skin != null) {
			setBackgroundColor(0);
			emptyView.setTextColor(skin.emptyTextColor);
			listView.setDivider(DividerUtil.createDivider(getResources().getColor(
					android.R.color.transparent), skin.dividerColor));
			emptyView.setImgDrawable(skin.emptyImage);
		}
		// The theme is passed on even when it is null. In that case the adapter leaves row colours
		// as they are.
		adapter.setTheme(skin);
	}
}
