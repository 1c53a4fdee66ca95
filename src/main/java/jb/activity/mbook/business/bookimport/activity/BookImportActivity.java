package jb.activity.mbook.business.bookimport.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.util2.StorageUtil;
import com.jb.book.render.BookSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.scan.ScanDialog;

/**
 * Imports local books into the shelf. On opening, the external storage is searched for txt, epub
 * and umd files while a {@link ScanDialog} counts what was looked at and found (its cancel button
 * stops the search and shows what was found so far). The books found are listed; those already on
 * the shelf are marked and cannot be picked. The chosen ones are stored as local books (record
 * type 1, the file path as book id) and the shelf is rebuilt.
 */
public class BookImportActivity extends BaseActivity<Object> implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** Folders deeper than this under the storage root are not searched. */
	private static final int MAX_DEPTH = 8;

	/** A book file found by the search. */
	static class FoundBook {
		final File file;
		final int format;
		final String name;
		boolean imported;
		boolean checked;

		FoundBook(File file, int format) {
			this.file = file;
			this.format = format;
			String fileName = file.getName();
			int dot = fileName.lastIndexOf('.');
			this.name = dot > 0 ? fileName.substring(0, dot) : fileName;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<FoundBook> books = new ArrayList<FoundBook>();
	private BookListAdapter adapter;
	private ListView listView;
	private TextView emptyView;
	private TextView summaryView;
	private Button selectAllButton;
	private Button importButton;
	private ScanDialog scanDialog;
	private volatile boolean scanCanceled;
	private boolean scanning;

	// counts of the running search, read by the dialog
	private long fileCount, epubCount, txtCount, umdCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_import);
		findViewById(R.id.import_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.import_list);
		emptyView = (TextView) findViewById(R.id.import_empty);
		summaryView = (TextView) findViewById(R.id.import_summary);
		selectAllButton = (Button) findViewById(R.id.import_select_all);
		importButton = (Button) findViewById(R.id.import_confirm);
		selectAllButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
		findViewById(R.id.import_rescan).setOnClickListener(this);
		adapter = new BookListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		updateButtons();
		startScan();
	}

	@Override
	protected void onDestroy() {
		scanCanceled = true;
		if (scanDialog != null && scanDialog.isShowing()) {
			scanDialog.dismiss();
		}
		super.onDestroy();
	}

	/** Searches the external storage; without one, says so. */
	private void startScan() {
		if (scanning) {
			return;
		}
		String root = StorageUtil.getSdRoot();
		if (root == null) {
			Toast.makeText(this, R.string.import_no_sdcard, Toast.LENGTH_SHORT).show();
			showResult(new ArrayList<FoundBook>());
			return;
		}
		scanning = true;
		scanCanceled = false;
		fileCount = epubCount = txtCount = umdCount = 0;
		scanDialog = new ScanDialog(this);
		scanDialog.setCancelable(false);
		scanDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanCanceled = true;
			}
		});
		scanDialog.show();
		final File rootDir = new File(root);
		new Thread("book-import-scan") {
			@Override
			public void run() {
				final List<FoundBook> found = new ArrayList<FoundBook>();
				scan(rootDir, 0, found);
				handler.post(new Runnable() {
					@Override
					public void run() {
						scanning = false;
						if (scanDialog != null && scanDialog.isShowing()) {
							scanDialog.dismiss();
						}
						if (!isFinishing()) {
							showResult(found);
						}
					}
				});
			}
		}.start();
	}

	/** Walks dir (hidden folders and files left out), adding each book file to found. */
	private void scan(File dir, int depth, List<FoundBook> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (scanCanceled) {
				return;
			}
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				if (depth < MAX_DEPTH) {
					scan(f, depth + 1, found);
				}
				continue;
			}
			fileCount++;
			int format = BookSource.getFormatType(f.getName());
			// 1 epub, 2 txt, 3 umd; an empty file is no book.
			if ((format == 1 || format == 2 || format == 3) && f.length() > 0) {
				if (format == 1) {
					epubCount++;
				} else if (format == 2) {
					txtCount++;
				} else {
					umdCount++;
				}
				found.add(new FoundBook(f, format));
			}
			if (scanDialog != null) {
				scanDialog.updateCounts(fileCount, epubCount, txtCount, umdCount);
			}
		}
	}

	/** Lists the books found, by name, marking those already on the shelf. */
	private void showResult(List<FoundBook> found) {
		Set<String> shelved = new HashSet<String>();
		for (BookRecord rec : BookDao.getInstance().getAll()) {
			// A local book's record keeps its file path as book id (types 8, 16 and 18 are off the shelf).
			if (rec.type != 8 && rec.type != 16 && rec.type != 18) {
				shelved.add(rec.bookId);
			}
		}
		for (FoundBook book : found) {
			book.imported = shelved.contains(book.file.getAbsolutePath());
		}
		Collections.sort(found, new Comparator<FoundBook>() {
			@Override
			public int compare(FoundBook a, FoundBook b) {
				return a.name.compareToIgnoreCase(b.name);
			}
		});
		books.clear();
		books.addAll(found);
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
		summaryView.setText(getString(R.string.import_summary, books.size()));
		updateButtons();
	}

	private int selectableCount() {
		int n = 0;
		for (FoundBook book : books) {
			if (!book.imported) {
				n++;
			}
		}
		return n;
	}

	private int checkedCount() {
		int n = 0;
		for (FoundBook book : books) {
			if (book.checked && !book.imported) {
				n++;
			}
		}
		return n;
	}

	private void updateButtons() {
		int checked = checkedCount();
		int selectable = selectableCount();
		importButton.setText(getString(R.string.import_confirm, checked));
		importButton.setEnabled(checked > 0);
		selectAllButton.setEnabled(selectable > 0);
		selectAllButton.setText(selectable > 0 && checked == selectable ? R.string.import_select_none
				: R.string.import_select_all);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FoundBook book = books.get(position);
		if (!book.imported) {
			book.checked = !book.checked;
			adapter.notifyDataSetChanged();
			updateButtons();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.import_back) {
			finish();
		} else if (id == R.id.import_rescan) {
			startScan();
		} else if (id == R.id.import_select_all) {
			boolean all = checkedCount() == selectableCount();
			for (FoundBook book : books) {
				book.checked = !all && !book.imported;
			}
			adapter.notifyDataSetChanged();
			updateButtons();
		} else if (id == R.id.import_confirm) {
			importChecked();
		}
	}

	/** Stores the chosen books as local shelf books and rebuilds the shelf. */
	private void importChecked() {
		BookDao dao = BookDao.getInstance();
		int count = 0;
		for (FoundBook book : books) {
			if (book.checked && !book.imported) {
				dao.insert(dao.createRecord(book.name, book.file.getAbsolutePath(), book.format));
				book.imported = true;
				count++;
			}
		}
		if (count == 0) {
			return;
		}
		BookshelfSync.getInstance().finishSync(true);
		Toast.makeText(this, getString(R.string.import_done, count), Toast.LENGTH_SHORT).show();
		finish();
	}

	private class BookListAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BookImportActivity.this).inflate(R.layout.mb_book_import_item,
						parent, false);
			}
			FoundBook book = books.get(position);
			((TextView) convertView.findViewById(R.id.import_item_name)).setText(book.name);
			((TextView) convertView.findViewById(R.id.import_item_path)).setText(book.file.getParent());
			String type = book.format == 1 ? "EPUB" : book.format == 2 ? "TXT" : "UMD";
			TextView typeView = (TextView) convertView.findViewById(R.id.import_item_type);
			typeView.setText(book.imported ? getString(R.string.import_item_imported, type) : type);
			CheckBox box = (CheckBox) convertView.findViewById(R.id.import_item_check);
			box.setVisibility(book.imported ? View.INVISIBLE : View.VISIBLE);
			box.setChecked(book.checked);
			return convertView;
		}
	}
}
