package com.norrobex.readpage;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.reader.ReaderLayout;
import com.norrobex.Host;
import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.db.BookDao;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.notes.BookNoteActivity;
import com.norrobex.notes.ReadingNoteActivity;
import com.norrobex.setting.ReadSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.supergridview.SuperGridView;

/**
 * A local txt book of the shelf in the reader, with text measured as a phone measures it: each page
 * holds the lines the page view draws, the shelf shows the share of the book left to read, the book
 * opens again at the page it was left at, and the settings chosen from the reader's menu take effect
 * in it. A note made from text selected in the reader shows in the page and in the notes lists, and
 * the reader's list of the book's notes goes back to its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LocalBookReadTest {

	private Activity launcher;

	@Before
	public void importBook() throws Exception {
		Host.prepare();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File txt = new File(Environment.getExternalStorageDirectory(), "长夜.txt");
		StringBuilder text = new StringBuilder("第一章 长夜\n");
		for (int i = 0; i < 60; i++) {
			text.append("第" + i + "段，夜色沉沉，山路蜿蜒向远方，行人提着灯慢慢走过石桥。\n");
		}
		try (OutputStream out = new FileOutputStream(txt)) {
			out.write(text.toString().getBytes("UTF-8"));
		}
		// As the import screen stores a txt file.
		BookDao.getInstance().insert(BookDao.getInstance().createRecord("长夜", txt.getPath(), 2));
		launcher = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void eachPageHoldsTheLinesTheViewDraws() throws Exception {
		final TextView page = pageOf(openFromShelf().get());
		Layout drawn = page.getLayout();
		String shown = page.getText().toString().stripTrailing();
		int lastLineBottom = drawn.getLineBottom(drawn.getLineForOffset(shown.length() - 1));
		assertTrue(lastLineBottom <= page.getHeight() - page.getPaddingTop() - page.getPaddingBottom());
	}

	@Test
	public void bookOpensAgainAtThePageItWasLeftAt() throws Exception {
		ActivityController<BookReadActivity> reader = openFromShelf();
		ReaderLayout.getInstance().nextPage();
		ReaderLayout.getInstance().nextPage();
		String left = pageOf(reader.get()).getText().toString();
		String header = ((TextView) reader.get().findViewById(R.id.reader_page_header)).getText().toString();
		reader.pause().stop().destroy();

		// The shelf shows the share of the book still to read: page 3 of the one chapter's pages.
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.showBookShelfTab();
		final SuperGridView grid = find(main.getWindow().getDecorView(), SuperGridView.class);
		waitFor(() -> grid.getChildCount() > grid.getFristWrappedAdapterItemPosition());
		View cell = grid.getChildAt(grid.getFristWrappedAdapterItemPosition() - grid.getFirstVisiblePosition());
		int pages = Integer.parseInt(header.replaceAll(".* 3/(\\d+).*", "$1"));
		assertEquals("剩余" + (100 - 300 / pages) + "%", ((TextView) cell.findViewById(R.id.bsProgress)).getText().toString());

		BookReadActivity again = openFromShelf().get();
		assertEquals(left, pageOf(again).getText().toString());
		assertTrue(((TextView) again.findViewById(R.id.reader_page_header)).getText().toString().contains(" 3/"));
	}

	@Test
	public void settingsChosenInTheReaderMenuTakeEffectInTheReader() throws Exception {
		ActivityController<BookReadActivity> reader = openFromShelf();
		// No status bar over the page unless the settings ask for it.
		assertTrue((reader.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ReaderLayout layout = ReaderLayout.getInstance();
		tap(layout, layout.getWidth() / 2f, layout.getHeight() / 2f);
		layout.findViewById(R.id.reader_menu_settings).performClick();
		reader.pause();
		ActivityController<ReadSettingActivity> settings = Robolectric.buildActivity(ReadSettingActivity.class,
				shadowOf(reader.get()).getNextStartedActivity()).setup();
		settings.get().findViewById(R.id.vertical_scroll).performClick();
		settings.get().findViewById(R.id.status_setting_iv).performClick();
		View backlight = settings.get().findViewById(R.id.backlightPro);
		tap(backlight, backlight.getWidth(), backlight.getHeight() / 2f);
		settings.pause().stop().destroy();
		reader.resume();

		int flags = reader.get().getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Lit always: a long while later it still is.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue((reader.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		layout.nextPage();
		assertTrue(pageOf(reader.get()).getAnimation() instanceof TranslateAnimation);
	}

	@Test
	public void noteMadeFromSelectedTextIsListedOpenedAgainAndCleared() throws Exception {
		ActivityController<BookReadActivity> reader = openFromShelf();
		TextView page = pageOf(reader.get());
		ReaderLayout layout = ReaderLayout.getInstance();
		layout.nextPage();
		String notePage = page.getText().toString();
		// A long press on the second line of page 2 selects it; letting go offers the note actions.
		float x = page.getLeft() + page.getTotalPaddingLeft() + 10;
		float y = page.getTop() + page.getTotalPaddingTop() + page.getLayout().getLineBaseline(1);
		String line = page.getText().subSequence(page.getLayout().getLineStart(1), page.getLayout().getLineEnd(1)).toString().trim();
		longPress(layout, x, y);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.notes_mark).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.note_remark)).setText("夜色好");
		edit.findViewById(R.id.btnDone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((Spanned) page.getText()).getSpans(0, page.length(), UnderlineSpan.class).length);

		// The reader's menu lists the books with notes, and a book's notes.
		layout.findViewById(R.id.reader_menu_notes).performClick();
		ReadingNoteActivity books = Robolectric.buildActivity(ReadingNoteActivity.class,
				shadowOf(reader.get()).getNextStartedActivity()).setup().get();
		ListView bookList = find(books.getWindow().getDecorView(), ListView.class);
		bookList.performItemClick(null, 0, 0);
		BookNoteActivity notes = Robolectric.buildActivity(BookNoteActivity.class,
				shadowOf(books).getNextStartedActivity()).setup().get();
		final ListView noteList = (ListView) notes.findViewById(R.id.listview);
		waitFor(() -> noteList.getAdapter().getCount() == 2);
		View row = noteList.getAdapter().getView(1, null, noteList);
		assertEquals(line, ((TextView) row.findViewById(R.id.info)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.notes_remark)).getText().toString().endsWith("夜色好"));

		// From page 1, the reader's list of this book's notes goes back to the note's page.
		layout.prevPage();
		layout.findViewById(R.id.reader_menu_book_notes).performClick();
		ListView bookNotes = find(reader.get().findViewById(R.id.reader_book_notes), ListView.class);
		bookNotes.performItemClick(null, 0, 0);
		waitFor(() -> notePage.equals(pageOf(reader.get()).getText().toString()));
		page = pageOf(reader.get());
		layout = ReaderLayout.getInstance();

		// Pressed again in the reader, the note offers its colours and clearing, which deletes it.
		longPress(layout, x, y);
		View actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, actions.findViewById(R.id.ly_color).getVisibility());
		actions.findViewById(R.id.color_clean).performClick();
		assertEquals(0, ((Spanned) page.getText()).getSpans(0, page.length(), UnderlineSpan.class).length);
		assertTrue(BookDao.getInstance().getNoteBooks().isEmpty());
	}

	private static void longPress(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A reader opened from the shelf, showing the book. */
	private ActivityController<BookReadActivity> openFromShelf() throws Exception {
		BookshelfSync.getInstance().finishSync(true);
		for (BookshelfItem item : BookshelfSync.getInstance().getItems()) {
			if ("长夜".equals(item.getTitle())) {
				BookshelfSync.getInstance().openBook(launcher, item);
			}
		}
		ActivityController<BookReadActivity> reader = Robolectric.buildActivity(BookReadActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup();
		final TextView page = pageOf(reader.get());
		waitFor(() -> page.getLayout() != null && page.getText().length() > 0);
		return reader;
	}

	private static TextView pageOf(BookReadActivity reader) {
		return (TextView) reader.findViewById(R.id.reader_page_text);
	}
}
