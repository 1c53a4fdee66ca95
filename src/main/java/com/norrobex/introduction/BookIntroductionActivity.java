package com.norrobex.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.norrobex.BaseActivity;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.protocol.data.RecInfo;

/**
 * The book detail screen. BookIntroductionPage is the whole screen (intro, chapter directory and
 * comments); this activity hosts it.
 *
 * Extras: "BOOKINFO_KEY" a BookInfo or RecInfo; "bookid" (int) alone when no info is given; "pageNum"
 * (int) the page shown first (0 intro, 1 directory, 2 comments). Started again with
 * FLAG_ACTIVITY_CLEAR_TOP (a recommended book of this screen), it shows the new book.
 */
public class BookIntroductionActivity extends BaseActivity {

	private static final String EXTRA_BOOKINFO = "BOOKINFO_KEY";
	private static final String EXTRA_BOOK_ID = "bookid";
	private static final String EXTRA_PAGE_NUM = "pageNum";

	/** Request code CommentPanel opens CommentReplyActivity with. */
	private static final int REQUEST_COMMENT_REPLY = 0;

	private BookIntroductionPage page;
	private int bookId;
	/** Whether the book was on the shelf when last looked at. */
	private boolean shelved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showBook(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (page != null) {
			page.refreshIntro();
		}
		showBook(intent);
	}

	/**
	 * Builds the page for the book the intent names. Only a "bookid" gives a BookInfo with that id
	 * and no name yet; the page's 4031 answer fills in the rest.
	 */
	private void showBook(Intent intent) {
		Parcelable extra = intent.getParcelableExtra(EXTRA_BOOKINFO);
		Object info;
		String bookName;
		if (extra instanceof BookInfo) {
			info = extra;
			bookId = ((BookInfo) extra).getBookId();
			bookName = ((BookInfo) extra).getBookName();
		} else if (extra instanceof RecInfo) {
			info = extra;
			bookId = ((RecInfo) extra).getId();
			bookName = ((RecInfo) extra).getBookName();
		} else {
			bookId = intent.getIntExtra(EXTRA_BOOK_ID, -1);
			bookName = "";
			info = new BookInfo(bookId, bookName, "");
		}
		int pageNum = intent.getIntExtra(EXTRA_PAGE_NUM, 0);
		page = new BookIntroductionPage(this, info, pageNum, -1);
		setContentView(page);
		initTheme();
		applySkin();
		shelved = isShelved();
		final BookIntroductionPage shown = page;
		final String name = bookName == null ? "" : bookName;
		// The page measures its scroll width from the screen and then jumps to pageNum.
		page.post(new Runnable() {
			@Override
			public void run() {
				if (shown == page && !isFinishing()) {
					shown.refreshBookName(name);
				}
			}
		});
	}

	/** A record in any state but 8 (opened, not shelved) is on the shelf. */
	private boolean isShelved() {
		BookRecord record = BookDao.getInstance().findBook(bookId);
		return record != null && record.type != 8;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reader (or another screen) may have put the book on the shelf meanwhile.
		if (page != null && !shelved && isShelved()) {
			shelved = true;
			page.addToShelf();
		}
	}

	@Override
	protected void applySkin() {
		if (page != null) {
			page.refreshSkin();
		}
	}

	/** The reply screen answers with the comment's key and the replies it added. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COMMENT_REPLY && resultCode == RESULT_OK && data != null
				&& page != null) {
			page.updateExtraInfo(data.getLongExtra("key", 0), data.getIntExtra("reply", 0));
		}
	}

	@Override
	protected void onDestroy() {
		if (page != null) {
			page.refreshIntro();
		}
		super.onDestroy();
	}

	@Override
	public int getPageId() {
		return 4031;
	}
}
