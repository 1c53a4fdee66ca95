package com.norrobex.recentlyread;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.book.render.BookSource;
import com.norrobex.BaseActivity;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.util2.StringUtil;
import com.norrobex.view.TopView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * Reading history: every book of the book database that was opened, on the shelf or not (hidden
 * records left out), newest first, with where the reader stopped. A tap opens the book again at
 * that place: online books by their server id, local files by their path.
 */
public class BookRecentlyReadActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final List<BookRecord> books = new ArrayList<BookRecord>();
	private RecordAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_recently_read_activity);
		TopView topView = (TopView) findViewById(R.id.topview);
		topView.setBaseActivity(this);
		topView.setBacktTitle(R.string.recently_read_title);
		topView.setRightButtomsVisibility(View.GONE);
		ThemeUtil.applyTopView(this, topView);
		ListView list = (ListView) findViewById(R.id.recently_read_list);
		emptyView = (TextView) findViewById(R.id.recently_read_empty);
		adapter = new RecordAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	/** Reads the records again (the reader moves a book to the top when it is read). */
	private void load() {
		books.clear();
		for (BookRecord rec : BookDao.getInstance().getAll()) {
			if (rec.type != 16 && rec.type != 18 && rec.name != null && rec.name.length() > 0)
				books.add(rec);
		}
		Collections.sort(books, new Comparator<BookRecord>() {
			@Override
			public int compare(BookRecord a, BookRecord b) {
				int byTime = b.updateTime.compareTo(a.updateTime);
				return byTime != 0 ? byTime : b.id - a.id;
			}
		});
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static boolean isOnline(BookRecord rec) {
		return StringUtil.isNumeric(rec.bookId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookRecord rec = books.get(position);
		if (isOnline(rec)) {
			BookReadActivity.startOnlineRead(this, Integer.valueOf(rec.bookId), rec.id, rec.name, rec.pid, rec.offset);
		} else if (rec.bookId != null && new File(rec.bookId).exists()) {
			BookReadActivity.startLocalRead(this, rec.id, rec.bookId, BookSource.getFormatType(rec.bookId), rec.pid,
					rec.progress, 0, rec.offset, -2.0f);
		} else {
			Toast.makeText(this, R.string.recently_read_file_missing, Toast.LENGTH_SHORT).show();
		}
	}

	private class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return books.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.mb_recently_read_item, parent, false);
			BookRecord rec = books.get(position);
			((TextView) row.findViewById(R.id.recently_read_name)).setText(rec.name);
			String where;
			if (rec.percent > 0)
				where = getString(R.string.recently_read_percent, (int) (rec.percent * 100));
			else if (isOnline(rec) && rec.pid > 0)
				where = getString(R.string.recently_read_chapter, rec.pid);
			else
				where = getString(R.string.recently_read_not_started);
			if (rec.updateTime != null && rec.updateTime.getTime() > 0)
				where = DateFormat.format("yyyy-MM-dd HH:mm", rec.updateTime) + "  " + where;
			((TextView) row.findViewById(R.id.recently_read_desc)).setText(where);
			return row;
		}
	}
}
