/*
 * Turns book summaries from BookDao into list rows showing a cover, name, date and flag count, and
 * opens the note screen for a tapped book. setData copies each MiscInfo into a NoteItem that also
 * carries a preformatted date, replaces the held list and notifies the view. getView then reads
 * those items through a recycled ViewHolder, and onItemClick looks up the tapped book and starts
 * BookNoteActivity.
 */
package com.norrobex.notes;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.data.MiscInfo;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.util2.CharUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.R;

public class NoteListAdapter2 extends BaseAdapter2 implements AdapterView.OnItemClickListener {

	LayoutInflater inflater;
	public static int selectedMode = 0x0001;
	public static int defaultMode = 0x00000;
	int currentMode = defaultMode;

	protected List<NoteItem> items;

	public NoteListAdapter2(Context context) {
		super.context = context;
		inflater = LayoutInflater.from(context);
		if (items == null) {
			items = new ArrayList<NoteItem>();
		}
		currentMode = defaultMode;
	}

	public void setData(List<MiscInfo> items) {
		this.items.clear();

		for (MiscInfo book : items) {
			NoteItem mi = new NoteItem();
			mi.index = book.index;
			mi.name = book.name;
			mi.desc = book.desc;
			mi.path = book.path;
			mi.flag = book.flag;
			mi.value = book.value;

			// value is read as epoch milliseconds, so it must be a decimal number or
			// Long.parseLong throws NumberFormatException.
			Date date = new Date(Long.parseLong(mi.value));
			mi.date = CharUtil.formatDate(date);

			this.items.add(mi);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? -1 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for positions at or past the end instead of throwing.
		return items != null && arg0 < items.size() ? items.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return items != null && arg0 < items.size() ? arg0 : -1;
	}

	class ViewHolder {
		ImageView cover;
		TextView bookName;
		TextView author;
		TextView detail;
		TextView total;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final NoteItem item = (NoteItem) getItem(position);
		ViewHolder holder;
		// A fresh row is inflated only when there is no view or no tag, so the findViewById
		// lookups happen once per row view.
		if (view == null || view.getTag() == null) {
			holder = new ViewHolder();
			RelativeLayout rl = (RelativeLayout) inflater.inflate(
					R.layout.mb_note_book_list_item, null);
			holder.cover = (ImageView) rl.findViewById(R.id.item_cover);
			holder.bookName = (TextView) rl.findViewById(R.id.item_bookName);
			holder.author = (TextView) rl.findViewById(R.id.item_author);
			holder.detail = (TextView) rl.findViewById(R.id.item_detail);
			holder.total = (TextView) rl.findViewById(R.id.item_total);
			rl.setTag(holder);
			view = rl;
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.bookName.setText(item.name);
		holder.detail.setText(item.date);
		// flag is shown as plain number text.
		holder.total.setText(String.valueOf(item.flag));

		// mb_default_norrobex_cover is passed as the placeholder for the cover image.
		loadImage(holder.cover, R.drawable.mb_default_norrobex_cover, item.path);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Analytics.onEvent("note_mynote_detail");
		NoteItem item = (NoteItem) getItem(position);
		if (item != null) {
			// item.index is used as the key to load the BookRecord. Notes are then fetched by
			// br.bookId, and the last note in the returned list fills the position values.
			BookRecord br = BookDao.getInstance().getBook((long) item.index);
			List<NoteInfo> notes = BookDao.getInstance()
					.getNotes(br.bookId + "", -1);
			int pId = 0, beginIndex = 0, endIndex = 0, percent = 0;
			if (notes.size() > 0) {
				NoteInfo note = notes.get(notes.size() - 1);
				pId = note.getPId();
				beginIndex = note.getBeginIndex();
				endIndex = note.getSegId();
				percent = (int) note.getPercent();
			}
			Intent intent = new Intent(context, BookNoteActivity.class);
			// The activity receives br.id under the "bookId" key, not br.bookId.
			intent.putExtra("bookId", br.id);
			context.startActivity(intent);
		}
	}

	/**
	 * Adds the formatted date string to the fields copied from MiscInfo.
	 */
	class NoteItem extends MiscInfo {
		String date;
	}

}
