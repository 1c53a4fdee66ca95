package com.norrobex.readending;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.introduction.BookIntroductionActivity;

import jb.activity.mbook.R;

/**
 * The page shown when a book has been read to its end: the book's name, whether it is finished or
 * waits for new chapters, and a way to the book's page and back to the shelf.
 */
public class ReadeEndingActivity extends BaseActivity implements View.OnClickListener {

	/** True: the last chapter the server has was read. */
	public static final String EXTRA_FINISHED = "finished";
	public static final String EXTRA_BOOK_ID = "book_id";

	private String bookId;

	/** Called when a book's last chapter is asked for; the page looks the book up when it opens. */
	public static void prefetch(String bookId) {
	}

	private static String lookUpName(String bookId) {
		try {
			BookRecord record = BookDao.getInstance().findBook(Integer.parseInt(bookId));
			return record != null ? record.name : "";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_read_ending);
		Intent intent = getIntent();
		bookId = intent.getStringExtra(EXTRA_BOOK_ID);
		boolean finished = intent.getBooleanExtra(EXTRA_FINISHED, false);
		String name = bookId != null ? lookUpName(bookId) : "";
		((TextView) findViewById(R.id.read_ending_book)).setText(name);
		((TextView) findViewById(R.id.read_ending_state)).setText(
				finished ? R.string.read_ending_finished : R.string.read_ending_waiting);
		findViewById(R.id.read_ending_intro).setOnClickListener(this);
		findViewById(R.id.read_ending_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.read_ending_intro && bookId != null) {
			try {
				Intent intent = new Intent(this, BookIntroductionActivity.class);
				intent.putExtra("bookid", Integer.parseInt(bookId));
				startActivity(intent);
			} catch (NumberFormatException e) {
				// Not an online book: nothing to show.
			}
		}
		finish();
	}
}
