package com.norrobex.readpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.jb.book.config.ReaderConfig;
import com.jb.book.loader.PageLoader;
import com.jb.book.render.BookSource;
import com.jb.book.render.model.Page;
import com.jb.book.theme.ReadTheme;
import com.jb.load.LoadListener;
import com.jb.reader.ReaderLayout;
import com.jb.reader.config.ReaderSettings;
import com.jb.reading.ChapterController;
import com.jb.reading.ReadController;
import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.notes.NoteEditableListView;
import com.norrobex.util2.IntentUtils;

import jb.activity.mbook.R;
import jb.activity.mbook.business.timerschedule.PeriodicTimerSchedule;

/**
 * The reading screen. An online book is read through a {@link ChapterController}: each chapter
 * is fetched from the book server (or read from the chapter cache), cut into pages and shown;
 * turning past a chapter's edge opens the next or previous chapter, a chapter not bought hands its
 * fee list to PaymentActivity, and a purchase link is loaded like a chapter. A local file is read
 * through its BookSource, chapter by chapter.
 * <p>
 * Every start... method opens the screen; the link of an online book is a 4009 request
 * (bookid, bookname, p = chapter, fwi = first character) or a 4021 / 4010 fee request.
 */
public class BookReadActivity extends BaseActivity {

	private static final String EXTRA_URL = "url";
	private static final String EXTRA_PARAM_NAMES = "param_names";
	private static final String EXTRA_PARAM_VALUES = "param_values";
	private static final String EXTRA_OPEN_MODE = "open_mode";
	private static final String EXTRA_PATH = "path";
	private static final String EXTRA_FORMAT = "format";
	private static final String EXTRA_RECORD_ID = "record_id";
	private static final String EXTRA_CHAPTER = "chapter";
	private static final String EXTRA_POSITION = "position";

	/** Open mode of a reader opened to buy: a link from its dialogs does not restart it. */
	private static final int OPEN_MODE_PURCHASE = 1;

	/** When the reader now open started reading (0 when none is open). */
	public static long readStartTime = 0;

	private static BookReadActivity current;

	/** How long the screen stays lit after a touch, by ReaderSettings.backlightLevel: 1, 3, 5 minutes, always (0). */
	private static final long[] BACKLIGHT_MILLIS = { 60000, 180000, 300000, 0 };
	/** The reading time schedule reports every two minutes read (ReadingDurationTask adds 2 a run). */
	private static final long READING_PERIOD = 2 * 60 * 1000;

	private ReadController controller;
	private ViewGroup container;
	private View loadingView;
	/** The open book's notes (menu 本书笔记), hidden until asked for. */
	private NoteEditableListView bookNotes;
	private String href;
	private int openMode;
	/** Counts the reading time (type 1, ReadingDurationTask) while the reader is in front. */
	private PeriodicTimerSchedule readingSchedule;
	/** The notes changed (NoteEditDialog, NoteMenuDialog): the page shows them anew. */
	private final BroadcastReceiver notesChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ReaderLayout layout = ReaderLayout.getInstance();
			if (layout != null) {
				layout.onAction(1);
			}
		}
	};
	private final Runnable backlightOff = new Runnable() {
		@Override
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

	// ------------------------------------------------------------ entry points

	/** Opens an online book of the shelf (or one known by its record) at a chapter and position. */
	public static void startOnlineRead(Activity activity, Integer bookId, int recordId, String name,
			int chapter, int position) {
		BookRecord record = recordId > 0 ? BookDao.getInstance().getBook(recordId) : null;
		int id = bookId != null ? bookId : 0;
		if (record != null && isNumber(record.bookId)) {
			id = Integer.parseInt(record.bookId);
			if (name == null || name.length() == 0) {
				name = record.name;
			}
		}
		openOnline(activity, id, name, chapter, position, record);
	}

	/**
	 * Opens an online book by its id, where it was last left. A book with no record is recorded
	 * as opened (state 8) first, as the book's page does, which gives the reader a row id.
	 */
	public static void start(Activity activity, int bookId, String bookName) {
		BookDao dao = BookDao.getInstance();
		BookRecord record = dao.findBook(bookId);
		if (record == null && bookId > 0) {
			record = dao.getBook(dao.addBook(bookId, bookName, AppConfig.getBookPath(), 8));
		}
		openOnline(activity, bookId, bookName, 0, 0, record);
	}

	/**
	 * Opens an online book from its page: funId 4009 reads it (tag 1: from where it was left),
	 * 4021 asks for its fee list to buy it.
	 */
	public static void start(Activity activity, int funId, Integer bookId, long recordId,
			String bookName, int tag, int position) {
		int id = bookId != null ? bookId : 0;
		if (funId == 4021) {
			String url = IntentUtils.setParam(IntentUtils.setParam(IntentUtils.buildUrl(4021), "bookid", id),
					"bookname", bookName == null ? "" : bookName);
			open(activity, url, null, null, OPEN_MODE_PURCHASE);
			return;
		}
		BookRecord record = tag == 1 ? BookDao.getInstance().getBook(recordId) : null;
		openOnline(activity, id, bookName, 0, position, record);
	}

	/** Opens the reader at a link (a 4009 chapter link, or any read link of the server). */
	public static void startFromUrl(Activity activity, String url) {
		if (url != null && url.length() > 0) {
			open(activity, toBookServer(url), null, null, 0);
		}
	}

	/**
	 * Loads a purchase link (4010) through a new reader: a purchase that goes through opens the
	 * chapter bought; otherwise the server's answer (not enough balance) is shown. names and values
	 * are extra request parameters.
	 */
	public static void startForPurchase(Activity activity, String url, String[] names,
			String[] values) {
		if (url != null && url.length() > 0) {
			open(activity, toBookServer(url), names, values, OPEN_MODE_PURCHASE);
		}
	}

	/**
	 * Opens a local book file.
	 *
	 * @param recordId the row id of its shelf record
	 * @param format the format (BookSource.getFormatType)
	 * @param chapter the chapter to open
	 * @param progress the saved progress (unused here)
	 * @param position the first character to show
	 * @param percent the share read (-2: unknown)
	 */
	public static void startLocalRead(Activity activity, int recordId, String path, int format,
			int chapter, int progress, int unused, int position, float percent) {
		activity.startActivity(localIntent(activity, recordId, path, format, chapter, position));
	}

	/**
	 * Puts the online book on the shelf as a record of the given type (6: a serial read online),
	 * or changes its record to that type.
	 */
	public static void startWithBook(Activity activity, String bookId, String bookName, int type) {
		if (!isNumber(bookId)) {
			return;
		}
		BookDao dao = BookDao.getInstance();
		BookRecord record = dao.findBook(Integer.parseInt(bookId));
		if (record == null) {
			dao.addBook(Integer.parseInt(bookId), bookName, AppConfig.getBookPath(), type);
		} else {
			dao.updateState(bookId, type);
			if (bookName != null && bookName.length() > 0 && !bookName.equals(record.name)) {
				dao.updateName(bookId, bookName, type);
			}
		}
	}

	/** A jump to a note in a local book (for jumpTo). */
	public static Intent createJump(int recordId, String path, int format, int chapter, int segId,
			int unused, int beginIndex, float percent) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_FORMAT, format);
		intent.putExtra(EXTRA_RECORD_ID, recordId);
		intent.putExtra(EXTRA_CHAPTER, chapter);
		intent.putExtra(EXTRA_POSITION, beginIndex);
		return intent;
	}

	/**
	 * A jump to a note in a chaptered book of the shelf record recordId (for jumpTo): funId 4009
	 * an online book, -9 a local file at path.
	 */
	public static Intent createChapterJump(int funId, String path, int recordId, String bookName,
			int chapter, int beginIndex, int unused) {
		if (funId != 4009) {
			return createJump(recordId, path, BookSource.getFormatType(path), chapter, 0, 0,
					beginIndex, 0f);
		}
		BookRecord record = BookDao.getInstance().getBook(recordId);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_URL, onlineUrl(record != null ? IntentUtils.parseInt(record.bookId, 0) : 0,
				bookName, chapter, beginIndex));
		return intent;
	}

	/** The reader open now, or null. */
	public static BookReadActivity getCurrent() {
		return current;
	}

	public static void setCurrent(BookReadActivity activity) {
		current = activity;
	}

	private static void openOnline(Activity activity, int bookId, String name, int chapter,
			int position, BookRecord record) {
		if (record != null && chapter <= 0) {
			chapter = record.pid;
			position = record.offset;
		}
		if ((name == null || name.length() == 0) && record != null) {
			name = record.name;
		}
		open(activity, onlineUrl(bookId, name, chapter, position), null, null, 0);
	}

	private static void open(Activity activity, String url, String[] names, String[] values,
			int openMode) {
		Intent intent = new Intent(activity, BookReadActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_PARAM_NAMES, names);
		intent.putExtra(EXTRA_PARAM_VALUES, values);
		intent.putExtra(EXTRA_OPEN_MODE, openMode);
		activity.startActivity(intent);
	}

	private static Intent localIntent(Activity activity, int recordId, String path, int format,
			int chapter, int position) {
		Intent intent = createJump(recordId, path, format, chapter, 0, 0, position, 0f);
		intent.setClass(activity, BookReadActivity.class);
		return intent;
	}

	/** The 4009 link of a chapter (chapter 0: the first). */
	private static String onlineUrl(int bookId, String name, int chapter, int position) {
		String url = IntentUtils.setParam(IntentUtils.buildUrl(4009), "bookid", bookId);
		if (name != null && name.length() > 0) {
			url = IntentUtils.setParam(url, "bookname", name);
		}
		if (chapter > 0) {
			url = IntentUtils.setParam(url, "p", chapter);
		}
		if (position > 0) {
			url = IntentUtils.setParam(url, "fwi", position);
		}
		return url;
	}

	/** A link without an address ("?funid=...") goes to the book server. */
	private static String toBookServer(String link) {
		if (link == null || link.indexOf("://") > 0) {
			return link;
		}
		if (link.startsWith("?") || link.startsWith("/")) {
			return AppConfig.serverUrl + link;
		}
		return AppConfig.serverUrl + "?" + link;
	}

	private static boolean isNumber(String s) {
		if (s == null || s.length() == 0 || s.length() > 9) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------ screen

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_read);
		container = (ViewGroup) findViewById(R.id.reader_container);
		loadingView = findViewById(R.id.reader_loading);
		bookNotes = (NoteEditableListView) findViewById(R.id.reader_book_notes);
		setCurrent(this);
		readStartTime = System.currentTimeMillis();
		readingSchedule = new PeriodicTimerSchedule(this, 1, READING_PERIOD);
		registerReceiver(notesChanged, new IntentFilter("broadcast_read_data_chg"));
		openFrom(getIntent());
	}

	/** Opens the book the intent names in this screen, closing the one open before. */
	private void openFrom(Intent intent) {
		if (controller != null) {
			controller.destroy();
			controller = null;
		}
		container.removeAllViews();
		openMode = intent.getIntExtra(EXTRA_OPEN_MODE, 0);
		String path = intent.getStringExtra(EXTRA_PATH);
		if (path != null) {
			int recordId = intent.getIntExtra(EXTRA_RECORD_ID, 0);
			href = "local://read?funid=-8&bookid=" + recordId;
			LocalController local = new LocalController(this, path,
					intent.getIntExtra(EXTRA_FORMAT, BookSource.getFormatType(path)), recordId,
					intent.getIntExtra(EXTRA_CHAPTER, 0), intent.getIntExtra(EXTRA_POSITION, 0));
			controller = local;
			local.load(path);
			return;
		}
		String url = intent.getStringExtra(EXTRA_URL);
		if (url == null || url.length() == 0) {
			finish();
			return;
		}
		// The opening load is one the reader waits for (isuser=1): its reply is shown.
		url = IntentUtils.setParam(url, "isuser", 1);
		href = url;
		ChapterController online = new ChapterController(this, this, url);
		controller = online;
		setLoading(true);
		String[] names = intent.getStringArrayExtra(EXTRA_PARAM_NAMES);
		String[] values = intent.getStringArrayExtra(EXTRA_PARAM_VALUES);
		if (names != null && values != null) {
			online.load(url, names, values);
		} else {
			online.load(url);
		}
	}

	/** The link of the book open now. */
	public String getHref() {
		String url = controller != null ? controller.getUrl() : null;
		return url != null && !(controller instanceof LocalController) ? url : href;
	}

	/** 1 when the reader was opened to buy (its dialogs' links then do not restart it); else 0. */
	public int getOpenMode() {
		return openMode;
	}

	/** Goes to a note (an intent of createJump or createChapterJump) in this screen. */
	public void jumpTo(Intent jump) {
		if (jump != null) {
			bookNotes.setVisibility(View.GONE);
			openFrom(jump);
		}
	}

	/** Opens the link again from the start, in a new controller. */
	public void reload(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_URL, url);
				intent.putExtra(EXTRA_OPEN_MODE, openMode);
				openFrom(intent);
			}
		});
	}

	/**
	 * The reader starts over: its view is dropped and the chapter the controller opens next is
	 * shown in a new one from the position it asks for (page is the page to count from, 1).
	 */
	public void refreshPage(int page) {
		if (controller != null) {
			controller.resetReaderView();
		}
		setLoading(true);
	}

	/** Shows or hides the loading state; may be called from any thread. */
	public void setLoading(final boolean loading) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** Puts the reader view up (called by the controller once it has built it). */
	public void showReaderView(final ReaderLayout view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view.getParent() == container) {
					return;
				}
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	/** Takes a reader view down. */
	public void removeReaderView(final ReaderLayout view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				container.removeView(view);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCurrent(this);
		readingSchedule.start();
		ReaderLayout layout = ReaderLayout.getInstance();
		if (layout != null) {
			// The reader settings may have changed meanwhile.
			layout.applyConfig(this, ReaderSettings.getInstance().getReaderConfig());
		}
		if (AppConfig.statusBarSetting) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		onUserInteraction();
	}

	/** The screen stays lit for the backlight time set, counted from the user's last touch. */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		container.removeCallbacks(backlightOff);
		long millis = BACKLIGHT_MILLIS[ReaderSettings.backlightLevel];
		if (millis > 0) {
			container.postDelayed(backlightOff, millis);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		readingSchedule.pause();
		if (controller != null) {
			controller.pauseReading();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(notesChanged);
		readingSchedule.stop();
		if (current == this) {
			setCurrent(null);
			readStartTime = 0;
		}
		if (controller != null) {
			controller.destroy();
			controller = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows the open book's notes in the reader's colours (mode 1: an online book, 2: a local
	 * file), by the id of its shelf record.
	 */
	public void showBookNotes() {
		ReaderConfig config = ReaderSettings.getInstance().getReaderConfig();
		ReadTheme theme = new ReadTheme();
		theme.emptyTextColor = theme.noteTextColor = config.textColor;
		// Date, remark and divider: the text colour, paler.
		theme.noteTimeColor = theme.noteRemarkColor = theme.dividerColor =
				(config.textColor & 0xffffff) | 0x99000000;
		theme.emptyImage = getResources().getDrawable(android.R.drawable.ic_menu_info_details);
		theme.noteItemBackground = android.R.color.transparent;
		theme.noteIcon = R.drawable.mb_notes_pen_sel;
		theme.noteEditIcon = R.drawable.mb_notes_editpen_sel;
		bookNotes.applySkin(theme);
		bookNotes.setBackgroundColor(config.backgroundColor);
		boolean local = controller instanceof LocalController;
		BookRecord record = local ? null
				: BookDao.getInstance().findBook(IntentUtils.parseInt(controller.getBookId(), -1));
		int recordId = local ? ((LocalController) controller).recordId : record != null ? record.id : 0;
		bookNotes.loadNotes(controller.getBookId(), recordId, local ? 2 : 1);
		bookNotes.setVisibility(View.VISIBLE);
	}

	/**
	 * Back hides the book's notes or closes the menu; else the controller may ask first (add to
	 * shelf?), or the reader closes.
	 */
	@Override
	public void onBackPressed() {
		ReaderLayout layout = ReaderLayout.getInstance();
		if (bookNotes.getVisibility() == View.VISIBLE) {
			bookNotes.setVisibility(View.GONE);
		} else if (layout != null && layout.isMenuShown()) {
			layout.showMenu(false);
		} else if (controller == null || !controller.handleExit()) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ReaderLayout layout = ReaderLayout.getInstance();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU && layout != null) {
			layout.showMenu(!layout.isMenuShown());
			return true;
		}
		if (AppConfig.volumeSetting && layout != null) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				layout.nextPage();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				layout.prevPage();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** -2043 "add to shelf?" on leaving: ok puts the book on the shelf; either button leaves. */
	@Override
	public void onDialogClick(DialogInterface dialog, int type, int button, String data) {
		dialog.cancel();
		if (type == -2043) {
			if (button == 1 && controller != null) {
				startWithBook(this, controller.getBookId(), controller.getBookName(), 6);
			}
			if (button != 0) {
				finish();
			}
		}
	}

	// ------------------------------------------------------------ local files

	/**
	 * Reads a local file through its BookSource: getPageAt(chapter, 0) gives a chapter whole (its
	 * text as content), which the page loader cuts into pages.
	 */
	private static class LocalController extends ReadController {
		private final String path;
		private final int format;
		private final int recordId;
		private final int startChapter;
		private final int startPosition;
		private BookSource source;

		LocalController(BookReadActivity activity, String path, int format, int recordId,
				int chapter, int position) {
			super(activity, activity, path);
			this.path = path;
			this.format = format;
			this.recordId = recordId;
			this.startChapter = Math.max(0, chapter);
			this.startPosition = Math.max(0, position);
			BookRecord record = recordId > 0 ? BookDao.getInstance().getBook(recordId) : null;
			bookName = record != null ? record.name : new java.io.File(path).getName();
			chapterId = recordId;
			setOnShelf(record != null);
		}

		@Override
		public void load(String url) {
			// The source's type is the format, as createJump's source type is.
			source = BookSource.create(format, format, path);
			Page page = source != null ? source.getPageAt(startChapter, 0) : null;
			if (page == null) {
				// No source: the file is gone; a source without a page: the file can't be read.
				showToast(activity.getString(source == null ? R.string.this_book_unexist
						: R.string.this_book_cannot_open), Toast.LENGTH_SHORT);
				activity.finish();
				return;
			}
			page.startIndex = startPosition;
			pageView = new ReaderLayout(activity, this);
			LoadListener listener = new LoadListener();
			listener.setController(this);
			loader = PageLoader.create();
			loader.setListener(listener);
			loader.setController(this);
			loader.attachView(pageView.getChildAt(0));
			onReaderViewShown();
			onChapterLoaded();
			loader.open(getBookId(), page, true);
			hideLoading();
		}

		@Override
		public void loadNeighborChapter(Page currentPage, boolean isFlipForward,
				boolean changeChapter, boolean buy) {
			if (currentPage == null || source == null || loader == null) {
				return;
			}
			int chapter = currentPage.getChapter() + (isFlipForward ? 1 : -1);
			Page page = chapter >= 0 ? source.getPageAt(chapter, 0) : null;
			if (page == null) {
				showToast(activity.getString(isFlipForward ? R.string.lastChptrAlready
						: R.string.firstChptrAlready), Toast.LENGTH_SHORT);
				if (pageView != null) {
					if (isFlipForward) {
						pageView.onLastChapter();
					} else {
						pageView.onFirstChapter();
					}
				}
				return;
			}
			loader.open(getBookId(), page, false);
		}

		@Override
		public void stopReading() {
			if (loader != null) {
				loader.stop();
				onLoaderStopped();
				loader = null;
				timer.cancel();
			}
			if (source != null) {
				source.close();
				source = null;
			}
		}

		@Override
		public byte getBookType() {
			return (byte) (source != null ? source.type : 0);
		}

		@Override
		public int getBookFormat() {
			return format;
		}

		@Override
		public String getBookName() {
			return bookName;
		}

		/** A local record's book id is its file path. */
		@Override
		public String getBookId() {
			return path;
		}

		@Override
		public boolean handleExit() {
			return false;
		}

		@Override
		public String getChapterText(int chapterId, int total) {
			return source != null ? source.getPageTitle(chapterId, 0) : null;
		}

		/** Chapters count from 0. */
		@Override
		public float getBookProgress(int chapter, float inChapter) {
			int count = source != null ? source.getInfo().chapterCount : 0;
			return count > 0 ? (chapter + inChapter) / count : inChapter;
		}

		@Override
		public boolean isHostFinishing() {
			return activity == null || activity.isFinishing();
		}

		@Override
		public boolean isPaidContent() {
			return false;
		}
	}
}
