package com.norrobex.bookdir;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.listener.RequestClickListener;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DirList;
import com.norrobex.protocol.data.PayProduct;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * The chapter directory of one online book: the chapter names page by page (request 4004, bookid
 * and pn, answered by a DirList), a bar with the chapter count and an add-to-shelf button. A chapter tapped hands its reading link
 * ("?funid=4009&bookid=..&bookname=..&p=<chapter id>") to the OnDirClickListener.
 */
public class BookDirView extends FrameLayout implements RequestListener, AdapterView.OnItemClickListener,
		ListViewExt.OnEdgeListener, RequestClickListener, NetFailShowView.TryAgainListener {

	/** The directory page request: bookid, pn; answered with a DirList (20004). */
	private static final int FUNID_DIRECTORY = 4004;

	public interface OnDirClickListener {
		/** link: the reading link of the chapter tapped. */
		void onDirClick(String link);

		void onAddToBookshelf();
	}

	private final BaseActivity activity;
	private final int bookId;
	private String bookName;
	private OnDirClickListener dirClickListener;

	private final ListViewExt listView;
	private final ListViewBottom footerView;
	private final LoadingView loadingView;
	private final NetFailShowView netFailView;
	private final TextView countText;
	private final Button shelfButton;
	private final DirAdapter adapter = new DirAdapter();

	private final List<PayProduct> chapters = new ArrayList<PayProduct>();
	private int currentPage = 0;
	private int totalPage = 0;
	private boolean loading = false;

	/**
	 * The book detail screen, its only user, passes directory and currentChapter null and mode 1:
	 * the first page is requested by loadChapters and the add-to-shelf bar is shown.
	 */
	public BookDirView(BaseActivity activity, DirList directory, String currentChapter, int bookId,
			String bookName, int mode) {
		super(activity);
		this.activity = activity;
		this.bookId = bookId;
		this.bookName = bookName == null ? "" : bookName;

		View root = LayoutInflater.from(activity).inflate(R.layout.mb_book_dir_layout, this, true);
		listView = (ListViewExt) root.findViewById(R.id.dir_list);
		loadingView = (LoadingView) root.findViewById(R.id.dir_loading);
		netFailView = (NetFailShowView) root.findViewById(R.id.dir_net_fail);
		countText = (TextView) root.findViewById(R.id.dir_count);
		shelfButton = (Button) root.findViewById(R.id.dir_add_shelf);

		footerView = new ListViewBottom(activity);
		footerView.setOnClickReuqest(this);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnEdgeListener(this);
		listView.setDivider(DividerUtil.createDivider(0, getResources().getColor(R.color.dir_divider)));
		listView.setDividerHeight(1);
		netFailView.setOnTryAgainClickListener(this);

		shelfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dirClickListener != null) {
					dirClickListener.onAddToBookshelf();
				}
				onBookAdded();
			}
		});
		BookRecord record = BookDao.getInstance().findBook(bookId);
		if (record != null && record.type != 8) {
			onBookAdded();
		}
	}

	public void setOnDirClickListener(OnDirClickListener listener) {
		this.dirClickListener = listener;
	}

	/** Requests the first page unless chapters are shown or a request runs. */
	public void loadChapters() {
		if (chapters.isEmpty() && !loading) {
			requestPage(1);
		}
	}

	/** The page came into view: a directory that failed or never loaded is asked for again. */
	public void onShow() {
		loadChapters();
	}

	/** The book is on the shelf now: the button says so and takes no more taps. */
	public void onBookAdded() {
		shelfButton.setText(R.string.bookdir_added);
		shelfButton.setEnabled(false);
	}

	/** A load of the page failed: with nothing shown, the retry view appears. */
	public void onLoadFailed() {
		if (loading) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		if (chapters.isEmpty()) {
			netFailView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			footerView.setState(ListViewBottom.STATE_FAILED);
		}
	}

	/** bookName (non-empty) becomes the book's name; directory is always null from the detail screen. */
	public void refreshBook(DirList directory, String bookName) {
		if (bookName != null && bookName.length() > 0) {
			this.bookName = bookName;
		}
	}

	private void requestPage(int page) {
		loading = true;
		netFailView.setVisibility(View.GONE);
		if (chapters.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			footerView.setState(ListViewBottom.STATE_LOADING);
		}
		ProtocolRequest request = new ProtocolRequest(FUNID_DIRECTORY);
		request.addParam("bookid", bookId);
		request.addParam("pn", page);
		request.setListener(this);
		RequestManager.getInstance().addRequest(request);
	}

	/** Appends one page (page 1 replaces) and updates the count and the footer. */
	private void showPage(DirList directory) {
		if (directory.getCurrentPage() <= 1) {
			chapters.clear();
		}
		if (directory.getDirs() != null) {
			chapters.addAll(directory.getDirs());
		}
		currentPage = directory.getCurrentPage();
		totalPage = directory.getTotalPage();
		int total = Math.max(directory.getTotal(), chapters.size());
		countText.setText(getResources().getString(R.string.bookdir_count, total));
		loadingView.setVisibility(View.GONE);
		netFailView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		footerView.setState(currentPage < totalPage ? ListViewBottom.STATE_MORE
				: ListViewBottom.STATE_NO_MORE);
		adapter.notifyDataSetChanged();
	}

	/** The reading link of a chapter of this book. */
	private String chapterLink(PayProduct chapter) {
		return "?funid=4009&bookid=" + bookId + "&bookname=" + android.net.Uri.encode(bookName)
				+ "&p=" + chapter.getPid();
	}

	// ------------------------------------------------------------ list

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0 && position < chapters.size() && dirClickListener != null) {
			dirClickListener.onDirClick(chapterLink(chapters.get(position)));
		}
	}

	@Override
	public void onEdge(int edge) {
		if (edge == ListViewExt.EDGE_BOTTOM) {
			onRequestClick(footerView);
		}
	}

	/** The footer (or the list's end) asks for the next page. */
	@Override
	public void onRequestClick(View view) {
		if (!loading && currentPage < totalPage) {
			requestPage(currentPage + 1);
		}
	}

	@Override
	public void tryAgainClickListener(View view) {
		loadChapters();
	}

	// ------------------------------------------------------------ requests (worker thread)

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onResponse(ProtocolRequest request, final Control control) {
		if (control instanceof DirList) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading = false;
					showPage((DirList) control);
				}
			});
		}
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		onError(request);
	}

	@Override
	public void onError(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loading = false;
				onLoadFailed();
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A reply without a directory ends the load as failed.
				if (loading) {
					loading = false;
					onLoadFailed();
				}
			}
		});
	}

	private class DirAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return chapters.size();
		}

		@Override
		public Object getItem(int position) {
			return chapters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.mb_book_dir_item, parent, false);
			}
			PayProduct chapter = chapters.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.dir_item_name);
			TextView fee = (TextView) convertView.findViewById(R.id.dir_item_fee);
			name.setText(chapter.getPname());
			name.setTextColor(getResources().getColor(R.color.dir_text));
			// Fee type 0 is free; 1..4 (book, chapter, monthly, daily) are paid.
			fee.setVisibility(chapter.getFeeType() == 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
