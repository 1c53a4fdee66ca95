/*
 * Adapter for a book's note list inside the reader. loadNotes reads the book record and all of its
 * notes, wraps each note with the book's name, path and id, and switches the StateListView between
 * its list and its empty state. A click casts the context to BookReadActivity and jumps to the
 * note's position in the way the stored mode selects. A long click vibrates and opens a
 * NoteMenuDialog for the note. Rows use the note item layout with the edit and delete buttons
 * hidden, and they are coloured by the ReadTheme when one is set.
 */
package com.norrobex.notes;

import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.util2.CharUtil;
import com.norrobex.view.StateListView;
import com.jb.book.render.BookSource;
import com.jb.book.theme.ReadTheme;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * 书籍笔记列表适配器
 */
public class ReadingNoteAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * This pairs a note with the book data that the jump calls need, so a click needs no further
	 * database lookup.
	 */
	public class NoteItem {
		NoteInfo note;
		String bookName;
		String bookPath;
		int bookId;
	}

	private StateListView listView = null;
	private Context context = null;
	private Resources resources = null;
	private LayoutInflater inflater = null;
	private ReadTheme theme = null;
	private List<NoteItem> items = new ArrayList<NoteItem>();
	/**
	 * This is remembered by loadNotes, so that reloadNotes can repeat the load with the same jump
	 * mode and book id.
	 */
	private int mode;
	private int bookId;

	public final class ReadingViewHolder {
		LinearLayout bookmarkLayout;
		TextView timeView;
		TextView infoView;
		TextView remarkView;
		ImageView iconView;
		ImageView editIconView;
	}

	public ReadingNoteAdapter(Context context, StateListView notesListView) {
		this.context = context;
		this.listView = notesListView;
		this.inflater = LayoutInflater.from(context);
		resources = context.getResources();
	}
	
	/**
	 * 加载笔记
	 * @param bookKey 书籍标识
	 * @param bookId 书籍在藏书中id
	 * @param mode 点击笔记时的跳转模式
	 */
	public void loadNotes(String bookKey, int bookId, int mode){
		this.mode = mode;
		this.bookId = bookId;
		// The list is cleared in place rather than replaced, so the adapter keeps the same list
		// object.
		if (items != null) {
			items.clear();
		}
		// The book record is read once per load and copied into each item. Every note shown here
		// belongs to that one book.
		BookRecord br = BookDao.getInstance().getBook((long) bookId);
		ArrayList<NoteInfo> notes = NoteManager.loadBookNotes(bookKey);
		for (NoteInfo note : notes) { 
			NoteItem item = new NoteItem();
			item.note = note;
			item.bookName = br.name;
			item.bookPath = br.bookPath;
			item.bookId = bookId;
			items.add(item);
		}
		// With no notes the StateListView shows its empty view instead of the list.
		if (items != null && items.size() > 0) {
			listView.showList();
		} else {
			listView.showEmpty();
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * A reload keeps the book id and mode from the last loadNotes. If loadNotes has not run yet,
	 * both are 0.
	 */
	public void reloadNotes(String bookKey){
		loadNotes(bookKey, bookId, mode);
	}

	/**
	 * 设置皮肤
	 * @param theme
	 */
	public void setTheme(ReadTheme theme) {
		this.theme = theme;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are reached through items by position, so getItem and getItemId carry no data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	/**
	 * 点击笔记列表
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The context must be the BookReadActivity, because every click is cast to it before the
		// jump.
		BookReadActivity srba = (BookReadActivity) context;
		NoteItem item = items.get(position);
		if (mode == 0) {
			// Mode 0 builds a jump from the book id stored in the note, parsed as an int, along
			// with the note's chapter, segment, begin index and percent. The format type is taken
			// from the book path.
			srba.jumpTo(BookReadActivity.createJump(Integer.parseInt(item.note.getBookId()), item.bookPath, BookSource.getFormatType(item.bookPath),
					item.note.getPId(), item.note.getSegId(), 1, item.note.getBeginIndex(), item.note.getPercent()));
		} else if (mode == 1) {
			// Modes 1 and 2 use chapter jumps that differ only in their first argument. Any other
			// mode leaves the click without effect.
			srba.jumpTo(BookReadActivity.createChapterJump(4009, item.bookPath, item.bookId, item.bookName, item.note.getPId(), item.note.getBeginIndex(), 1));
		}else if (mode == 2) {
			srba.jumpTo(BookReadActivity.createChapterJump(-9, item.bookPath, item.bookId, item.bookName, item.note.getPId(), item.note.getBeginIndex(), 1));
		}
	}

	@Override
	public void onClick(View v) {

	}

	int actionMode = 0;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The long click is handled only while actionMode is 0. Returning true consumes it, so no
		// item click follows.
		if (actionMode == 0) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
			// The dialog receives this adapter, along with the note that was pressed.
			new NoteMenuDialog(context, items.get(position).note, this).show();
			return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteInfo note = items.get(position).note;
		ReadingViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ReadingViewHolder();
			LinearLayout topLayout = (LinearLayout) inflater.inflate(R.layout.mb_notes_listview_item_layout, null);
			holder.bookmarkLayout = (LinearLayout)topLayout.findViewById(R.id.read_bookmark);
			
			// This adapter hides the edit and delete buttons that NoteListAdapter shows in the
			// same layout.
			topLayout.findViewById(R.id.notes_btn).setVisibility(View.GONE);
			holder.timeView = (TextView) topLayout.findViewById(R.id.notes_time);
			holder.timeView.setText(null);
			holder.infoView = (TextView) topLayout.findViewById(R.id.info);
			holder.remarkView = (TextView) topLayout.findViewById(R.id.notes_remark);
			holder.iconView = (ImageView) topLayout.findViewById(R.id.icon);
			holder.editIconView = (ImageView) topLayout.findViewById(R.id.icon_edit);

			convertView = topLayout;
			convertView.setTag(holder);
		} else {
			holder = (ReadingViewHolder) convertView.getTag();
		}

		// With no theme set, colours are not touched, so a recycled row keeps the colours it was
		// last given.
		if (theme != null) {
			holder.bookmarkLayout.setBackgroundResource(theme.noteItemBackground);
			holder.timeView.setTextColor(theme.noteTimeColor);
			holder.infoView.setTextColor(theme.noteTextColor);
			holder.remarkView.setTextColor(theme.noteRemarkColor);
			holder.iconView.setImageResource(theme.noteIcon);
			holder.editIconView.setImageResource(theme.noteEditIcon);
		}
		// In the stored text "§" separates lines. Each "§" is shown as a newline, and the date is
		// formatted as year-month-day.
		holder.infoView.setText(note.getContent().replace("§", "\n"));

		holder.timeView.setText(CharUtil.formatDate(note.getCreateTime(),
				"yyyy-MM-dd"));

		// A non-empty remark swaps the pen icon for the edit icon. INVISIBLE keeps the icon's
		// space in the row.
		if (note.getChapterName() != null && note.getChapterName().length() > 0) {
			holder.remarkView.setText(convertView.getResources().getString(
					R.string.booknoteactivity_2)
					+ note.getChapterName());
			holder.remarkView.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.INVISIBLE);
			holder.editIconView.setVisibility(View.VISIBLE);
		} else {
			holder.remarkView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			holder.editIconView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
