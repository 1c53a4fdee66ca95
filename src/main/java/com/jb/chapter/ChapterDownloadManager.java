/*
 * Runs background chapter downloads for books as a process-wide singleton. downloadBookNamed sends
 * a directory request for a book and marks it in flight. onResponse expands the returned index
 * ranges into chapter ids, records them through ChapterDbHelper and wakes one low-priority
 * HandlerThread. The worker (message 1) takes pending chapters book by book, downloads each with
 * ChapterDownloadTask, marks rows complete, notifies observers and posts toasts to the main
 * looper; message 2 wipes the database and the in-memory maps. init must come before database use,
 * and startWork and stopDownload perform it themselves from the RequestManager context.
 */
package com.jb.chapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DirListResponse;
import com.norrobex.protocol.control.message.Origin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jb.activity.mbook.R;

public class ChapterDownloadManager implements RequestListener {
	private static ChapterDownloadManager instance = null;
	private Context context = null;
	private ChapterDbHelper dbHelper = null;
	/**
	 * Keeps onResponse's read-then-save sequence on the database and the worker's clearAll from
	 * interleaving; each helper call additionally locks inside the helper.
	 */
	private byte[] dbLock = new byte[] {};
	/**
	 * bookId to (chapterId to 1): chapters currently claimed through tryStartChapter. Only key
	 * presence matters; guarded by pendingLock.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> pendingChapters = new HashMap<Integer, HashMap<Integer, Integer>>();
	private byte[] pendingLock = new byte[] {};
	/**
	 * Books with a directory request in flight or still being downloaded by the worker; only key
	 * presence matters, guarded by bookLock.
	 */
	private HashMap<Integer, Integer> downloadingBooks = new HashMap<Integer, Integer>();
	private byte[] bookLock = new byte[] {};
	private Handler toastHandler = null;

	private ChapterDownloadManager() {
	}

	public static ChapterDownloadManager getInstance() {
		if (instance == null) {
			instance = new ChapterDownloadManager();
		}

		return instance;
	}

	/**
	 * Only the first call has effect. The toast Handler binds to the main Looper, so any thread may
	 * call this. Rows left pending in the database restart the worker.
	 */
	public synchronized void init(Context context) {
		// The context check is what makes later calls no-ops; it also keeps the application
		// context instead of the caller's.
		if (this.context == null) {
			this.context = context.getApplicationContext();
			dbHelper = new ChapterDbHelper(this.context);
			toastHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.obj instanceof String) {
						Toast.makeText(ChapterDownloadManager.this.context,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}

					super.handleMessage(msg);
				}
			};

			// Rows still at state 0 from an earlier run mean unfinished work, so the worker is
			// started without waiting for a new request.
			if (dbHelper.getPendingChapter() != null) {
				ensureWorkerThread();
				workerHandler.sendEmptyMessage(1);
			}
		}
	}

	/** init with the application context; false while there is none. */
	private boolean initWithApplication() {
		Context app = RequestManager.getInstance().getContext();
		if (app != null)
			init(app);
		return dbHelper != null;
	}

	public void startWork() {
		// Called before init by the connectivity receiver at startup: the worker needs the
		// database, so init with the application context first (nothing to do without one).
		if (dbHelper == null && !initWithApplication())
			return;
		// Message 1 runs the download loop; message 2 stops and wipes everything.
		ensureWorkerThread();
		workerHandler.sendEmptyMessage(1);
	}

	HandlerThread workerThread = null;
	DownloadHandler workerHandler = null;

	private void ensureWorkerThread() {
		// Creates the thread and handler only once; later calls reuse them.
		if (workerHandler == null) {
			workerThread = new HandlerThread("ChapterManager");
			workerThread.setPriority(Thread.MIN_PRIORITY);
			workerThread.start();

			workerHandler = new DownloadHandler(workerThread.getLooper());
		}
	}

	/**
	 * The main-looper handler shows only String payloads; a message with any other obj is ignored.
	 */
	private void showToast(String message) {
		Message m = toastHandler.obtainMessage();
		m.obj = message;

		toastHandler.sendMessage(m);
	}

	/**
	 * Claims a chapter and returns true, or returns false if it is already claimed. Example:
	 * tryStartChapter(5, 12) gives true, and a second call gives false until releaseChapter(5,
	 * 12). The inner map for a book is created on first sight.
	 */
	public boolean tryStartChapter(int bookId, int chapterId) {
		boolean flag = false;

		synchronized (pendingLock) {
			if (pendingChapters.containsKey(bookId)) {
				flag = pendingChapters.get(bookId).containsKey(chapterId);
			} else {
				pendingChapters.put(bookId, new HashMap<Integer, Integer>());
			}

			if (flag == false) {
				pendingChapters.get(bookId).put(chapterId, 1);
			}
		}

		return flag == false;
	}

	public void releaseChapter(int bookId, int chapterId) {
		synchronized (pendingLock) {
			if (pendingChapters.containsKey(bookId)) {
				// The book's inner map stays behind even when it becomes empty.
				pendingChapters.get(bookId).remove(chapterId);
			}
		}
	}

	public void downloadBook(int bookId) {
		// An empty name suppresses the "already downloading" toast.
		downloadBookNamed(bookId, "");
	}

	public void downloadBookNamed(int bookId, String bookName) {
		synchronized (bookLock) {
			// Only the first request per book goes out; while it is marked, a repeat call only
			// toasts (when named) and wakes the worker.
			if (downloadingBooks.containsKey(bookId) == false) {
				ProtocolRequest pr = new ProtocolRequest(4522);
				pr.addParam("bookid", bookId);
				pr.setListener(this);
				pr.send();

				downloadingBooks.put(bookId, 1);
			} else {
				if (bookName != null && bookName.length() > 0) {
					showToast(context
							.getString(R.string.chaptermanager_3)
							+ bookName
							+ context
									.getString(R.string.chaptermanager_2)
							+ context
									.getString(R.string.book_chapter_download_started));
				}

				startWork();
			}
		}
	}

	protected void removeRequest(ProtocolRequest request) {
		synchronized (bookLock) {
			// The book id is read back from the request's own parameter, so no separate
			// bookkeeping is needed.
			int bid = request.getIntParam("bookid");
			downloadingBooks.remove(bid);
		}
	}

	protected void removeBookRequest(int bookId) {
		synchronized (bookLock) {
			downloadingBooks.remove(bookId);
		}
	}

	@Override
	public boolean isCanceled() {
		// Requests sent by this listener are never reported as cancelled.
		return false;
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		showToast(context.getString(R.string.net_state_no_well));
		removeRequest(request);
	}

	@Override
	public void onError(ProtocolRequest request) {
		showToast(context.getString(R.string.get_bookinfo_fail));
		removeRequest(request);
	}

	@Override
	public void onFinish(ProtocolRequest request) {

	}

	public void stopDownload() {
		// Called before init on an account change: init first so the rows are still wiped.
		if (dbHelper == null && !initWithApplication())
			return;
		ensureWorkerThread();
		// Set before posting message 2 so a running loop exits at its next check; the single
		// worker thread handles message 2 only after that loop returns.
		cancelled = true;
		workerHandler.sendEmptyMessage(2);
	}

	private boolean cancelled = false;
	private long lastUpdateTime = 0;

	@Override
	public void onResponse(ProtocolRequest request, Control base) {
		if (base instanceof DirListResponse) {
			DirListResponse res = (DirListResponse) base;
			if (res.isDown()) {
				showToast(context
						.getString(R.string.chaptermanager_3)
						+ res.getBookName()
						+ context.getString(R.string.chaptermanager_2)
						+ context
								.getString(R.string.book_chapter_download_starting));
				// Each Origin is a half-open range: originX 10 and originY 13 give chapters 10, 11
				// and 12; a range with originY at or below originX adds none.
				int bookId = res.getBookId();
				String bookName = res.getBookName();

				List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
				for (int i = 0; i < res.getIndexes().size(); i++) {
					Origin o = res.getIndexes().get(i);
					for (int j = o.originX; j < o.originY; j++) {
						ChapterInfo c = new ChapterInfo();
						c.setBookId(bookId);
						c.setChapterId(j);

						chapters.add(c);
					}
				}

				if (chapters.size() > 0) {
					synchronized (dbLock) {
						// A COMPLETE book has the listed chapters made pending again and returns
						// to PREPARED, which zeroes its count. A missing book (INVALID) gets a row
						// first. A PREPARED book only gains chapter rows.
						int state = dbHelper.getBookState(bookId);
						if (state == ChapterDbHelper.STATE_COMPLETE) {
							dbHelper.saveNewChapters(chapters);
							dbHelper.updateBookState(bookId,
									ChapterDbHelper.STATE_PREPARED);
						} else {
							if (state == ChapterDbHelper.STATE_INVALID) {
								dbHelper.saveBook(bookId, bookName);
							}
							dbHelper.saveChapters(chapters);
						}
					}

					// The wake-up makes the worker pick up the rows just saved.
					ensureWorkerThread();
					workerHandler.sendEmptyMessage(1);
				} else {
					removeRequest(request);
				}
			} else {
				showToast(context
						.getString(R.string.chaptermanager_4));
				// Nothing will download: drop the in-flight mark, or a later try would only be
				// told the book is already downloading.
				removeRequest(request);
			}
		} else {
			// A non-directory response drops the in-flight mark here; a downloadable directory's
			// mark is dropped above when it lists no chapters, else by the worker when the book ends.
			removeRequest(request);
		}
	}

	public boolean isBookDownloading(int bookId) {
		synchronized (bookLock) {
			return downloadingBooks != null && downloadingBooks.size() > 0
					&& downloadingBooks.get(bookId) != null;
		}
	}

	private class DownloadHandler extends Handler {
		public DownloadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The loop reads pending rows from here on, so wake-ups queued before it starts
				// are dropped.
				workerHandler.removeMessages(1);
				// Each outer pass handles one book: its inner loop walks that book's pending
				// chapters in ascending order.
				ChapterInfo pc = dbHelper.getPendingChapter();
				boolean handleBook = true;

				while (pc != null && handleBook && !cancelled) {
					int bookId = pc.getBookId();
					String bookName = dbHelper.getBookName(bookId);
					// -1 when the book has no row.
					int downloadCount = dbHelper.getDownloadCount(bookId);

					lastUpdateTime = System.currentTimeMillis();

					do {
						if (pc == null || handleBook == false || cancelled) {
							break;
						}

						int chapterId = pc.getChapterId();
						// A chapter already claimed elsewhere is marked complete here and passed
						// over without being downloaded by this loop.
						if (tryStartChapter(bookId, chapterId) == false) {
							dbHelper.updateChapterState(bookId, chapterId,
									ChapterDbHelper.STATE_COMPLETE);
							pc = dbHelper.getNextChapter(bookId, chapterId);
							continue;
						}

						ChapterDownloadTask cdt = new ChapterDownloadTask(
								bookId, chapterId);
						cdt.download();

						if (cdt.isSuccess()) {
							// Only chapters not already present count toward the book's total,
							// which later decides between the two completion toasts.
							if (cdt.isNewlyDownloaded()) {
								dbHelper.updateDownloadCount(bookId,
										++downloadCount);
							}

							notifyChapterComplete(bookId, chapterId);

							// The claim is released before the row is marked complete and the next
							// chapter above this one is fetched.
							releaseChapter(bookId, chapterId);

							dbHelper.updateChapterState(bookId, chapterId,
									ChapterDbHelper.STATE_COMPLETE);
							pc = dbHelper.getNextChapter(bookId, chapterId);
						} else {
							// A skipped chapter is marked complete without counting or notifying
							// observers.
							if (cdt.isSkipped()) {
								releaseChapter(bookId, chapterId);
								dbHelper.updateChapterState(bookId, chapterId,
										ChapterDbHelper.STATE_COMPLETE);
								pc = dbHelper.getNextChapter(bookId, chapterId);
								continue;
							} else {
								// On failure the chapter row stays at state 0, so a later wake-up
								// retries it. Clearing handleBook ends both this loop and the
								// outer per-book loop.
								int et = cdt.getErrorResId();
								showToast(et == 0 ? "" : context
										.getString(et));
								releaseChapter(bookId, chapterId);
								handleBook = false;
								notifyBookStopped(bookId);
								continue;
							}
						}
					} while (true);

					// 一本书下完后，从数据库重新取下一个待下载的章节
					do {
						// The do-while runs exactly once. A finished book loses its in-flight mark
						// and becomes COMPLETE. The next pending chapter may belong to another
						// book, which continues the outer loop.
						if (handleBook && !cancelled) {
							removeBookRequest(bookId);
							dbHelper.updateBookState(bookId,
									ChapterDbHelper.STATE_COMPLETE);

							notifyBookComplete(bookId);

							// 0 means no chapter was newly downloaded, for example when all of
							// them were already present.
							if (downloadCount == 0) {
								showToast(context
										.getString(R.string.chaptermanager_1)
										+ bookName
										+ context
												.getString(R.string.chaptermanager_2)
										+ context
												.getString(R.string.book_chapter_download_complete_zore));
							} else {
								showToast(context
										.getString(R.string.chaptermanager_3)
										+ bookName
										+ context
												.getString(R.string.chaptermanager_2)
										+ context
												.getString(R.string.book_chapter_download_complete));
							}

							pc = dbHelper.getPendingChapter();
						} else {
							synchronized (bookLock) {
								// After a failure or a stop, every in-flight mark is dropped so
								// any book can be requested again.
								downloadingBooks.clear();
							}
						}
						break;
					} while (true);
				}
			} else if (msg.what == 2) {
				synchronized (dbLock) {
					// Wipes both tables, then resets cancelled so later work can run.
					dbHelper.clearAll();
				}

				cancelled = false;
				synchronized (bookLock) {
					downloadingBooks.clear();
				}
				synchronized (pendingLock) {
					pendingChapters.clear();
				}
				// Wake-ups and stop requests queued during the stop are discarded because the
				// state they refer to is gone.
				workerHandler.removeMessages(1);
				workerHandler.removeMessages(2);
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Copy-on-write lets the worker iterate while other threads add or remove observers;
	 * addListener skips duplicates.
	 */
	private List<DownloadObserver> listeners = new CopyOnWriteArrayList<DownloadObserver>();

	public void addListener(DownloadObserver listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(DownloadObserver listener) {
		if (listener != null && listeners.contains(listener))
			listeners.remove(listener);
	}

	/**
	 * The notify methods are called only from the worker's handler, so observers run on the worker
	 * thread, not the main thread.
	 */
	private void notifyBookComplete(int bid) {
		for (DownloadObserver l : listeners) {
			if (l != null)
				l.onBookDownloaded(bid);
		}
	}

	private void notifyBookStopped(int bid) {
		for (DownloadObserver l : listeners) {
			if (l != null)
				l.onBookDownloadStopped(bid);
		}
	}

	private void notifyChapterComplete(int bookId, int chapterId) {
		for (DownloadObserver l : listeners) {
			if (l != null)
				l.onChapterDownloaded(bookId, chapterId);
		}
	}
}
