package com.norrobex.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.db.BookRecord;

import jb.activity.mbook.R;

/**
 * Head row of BookNoteActivity's list: the book's cover and name and how many notes it has.
 */
public class NoteHeaderView extends LinearLayout {
	private ImageView coverView;
	private TextView nameView;
	private TextView countView;

	public NoteHeaderView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.mb_notes_header, this, true);
		coverView = (ImageView) findViewById(R.id.note_header_cover);
		nameView = (TextView) findViewById(R.id.note_header_name);
		countView = (TextView) findViewById(R.id.note_header_count);
	}

	/**
	 * Shows the book and its note count; a null book (no record for the id) leaves the name empty.
	 */
	public void setBookInfo(BookRecord book, int noteCount) {
		nameView.setText(book == null ? "" : book.name);
		countView.setText(getResources().getString(R.string.note_header_count, Math.max(noteCount, 0)));
		coverView.setImageResource(R.drawable.mb_default_norrobex_cover);
	}
}
