/*
 * Adapter for the book notes screen. It holds every note of one book, fetched from BookDao with
 * chapter -1, and binds each note to a row showing its text, date and remark. Each row has delete
 * and edit buttons. Delete goes through NoteManager.deleteNote. Edit opens a NoteEditDialog in
 * mode 1. Both paths then call the activity's reloadNotes, which comes back through
 * NoteListHelper.refresh to this adapter's reloadNotes.
 */
package com.norrobex.notes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.util2.CharUtil;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class NoteListAdapter extends BaseAdapter {
	BookNoteActivity activity;
	private List<NoteInfo> notes;
	private BookRecord bookInfo;

	LayoutInflater inflater;

	private int textColor;
	private int remarkColor;

	public NoteListAdapter(BookNoteActivity activity, BookRecord bookInfo) {
		this.activity = activity;
		this.bookInfo = bookInfo;

		inflater = LayoutInflater.from(activity);
		// This starts the adapter with an empty list, so getView is never called before the first
		// reload.
		if (notes == null)
			notes = new ArrayList<NoteInfo>();

		this.textColor = activity.getResources().getColor(R.color.notes_list_text);
		this.remarkColor = activity.getResources().getColor(
				R.color.notes_list_remark);
	}

	public void reloadNotes() {
		if (bookInfo != null)
			notes = BookDao.getInstance().getNotes(String.valueOf(bookInfo.bookId), -1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notes == null ? -1 : notes.size();
	}

	@Override
	public Object getItem(int position) {
		return notes != null && position < notes.size() ? notes.get(position)
				: null;
	}

	@Override
	public long getItemId(final int position) {
		// The row position itself is used as the item id.
		return notes != null && position < notes.size() ? position : -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NoteInfo note = (NoteInfo) getItem(position);
		NoteViewHolder holder = null;
		// A recycled view without a tag is treated as new, so every view this adapter reuses
		// carries a NoteViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			holder = new NoteViewHolder();
			// The listeners are created once per inflated row. They read rowHolder.position at
			// click time, so a recycled row acts on the note it currently shows.
			final NoteViewHolder rowHolder = holder;
			holder.layout = (LinearLayout) inflater.inflate(
					R.layout.mb_notes_listview_item_layout, null);
			holder.layout.setBackgroundResource(R.color.listview_unsel_style1);
			// The delete and edit buttons are made visible here because ReadingNoteAdapter hides
			// the same container when it uses this layout.
			holder.layout.findViewById(R.id.notes_btn).setVisibility(View.VISIBLE);
			holder.timeView = (TextView) holder.layout
					.findViewById(R.id.notes_time);
			holder.timeView.setText(null);
			holder.infoView = (TextView) holder.layout.findViewById(R.id.info);
			holder.infoView.setTextColor(textColor);
			holder.remarkView = (TextView) holder.layout
					.findViewById(R.id.notes_remark);
			holder.remarkView.setTextColor(remarkColor);
			holder.iconView = (ImageView) holder.layout.findViewById(R.id.icon);
			holder.iconView.setImageResource(R.drawable.mb_notes_pen_sel);
			holder.editIconView = (ImageView) holder.layout
					.findViewById(R.id.icon_edit);
			holder.editIconView.setImageResource(R.drawable.mb_notes_editpen_sel);

			holder.deleteButton = (Button) holder.layout
					.findViewById(R.id.notes_del);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteNote(rowHolder.position);
				}
			});

			holder.editButton = (Button) holder.layout
					.findViewById(R.id.notes_edit);
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editNote(rowHolder.position);
				}
			});

			convertView = holder.layout;
			convertView.setTag(holder);
		} else {
			holder = (NoteViewHolder) convertView.getTag();
		}
		// 复用的行记下当前位置,供按钮点击使用
		holder.position = position;

		// In the stored text "§" separates lines. For the list each "§" becomes a single newline.
		holder.infoView.setText(note.getContent().replace("§", "\n"));

		holder.timeView.setText(CharUtil.formatDate(note.getCreateTime(),
				"yyyy-MM-dd"));

		// A non-empty remark shows the remark line and the edit icon in place of the pen.
		// INVISIBLE keeps the icon's space, so the text does not shift between the two cases.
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

	public final class NoteViewHolder {
		LinearLayout layout;
		TextView timeView;
		TextView infoView;
		TextView remarkView;
		ImageView iconView;
		ImageView editIconView;

		Button deleteButton;
		Button editButton;

		int position;
	}

	public BookRecord getBookInfo() {
		return bookInfo;
	}

	/**
	 * 删除笔记
	 */
	private void deleteNote(int position) {
		NoteInfo note = (NoteInfo) getItem(position);
		if (note != null) {
			NoteManager.deleteNote(note);
			// The list is rebuilt from the database by the activity, not by removing the item from
			// the local list.
			activity.reloadNotes();
		}
	}

	/**
	 * 编辑笔记
	 */
	private void editNote(int position) {
		NoteInfo note = (NoteInfo) getItem(position);
		if (note != null) {
			NoteEditDialog dialog = new NoteEditDialog(activity);
			dialog.notes = new ArrayList<NoteInfo>();
			dialog.notes.add(note);
			// Mode 1 makes the dialog update this single note in place instead of merging it.
			dialog.mode = 1;
			dialog.setCallback(new NoteEditDialog.DismissCallback() {
				@Override
				public void onDismiss() {
					// The list is reloaded whenever the dialog closes, whether or not Done was
					// pressed.
					activity.reloadNotes();
				}
			});
			dialog.show();
		}
	}

}
