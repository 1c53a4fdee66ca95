package com.norrobex.bookshelf;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.db.BookDao;
import com.norrobex.fragment.BookFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.supergridview.SuperGridView;

/**
 * The shelf tab of the main screen: a book put on the shelf (as the detail page does) shows in the
 * shelf grid after the banner row; dragged onto the delete mark and confirmed, it leaves the grid
 * and the shelf. The menu's multi-manage opens once the shelf holds a book. A signed-in user's sync
 * brings down the books of the user's cloud shelf and the gift bag's items.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Before
	public void startServer() throws Exception {
		AppConfig.setGgNum("");
		BookshelfSync.syncing = false;
	}

	@After
	public void stopServer() {
		AppConfig.setGgNum("");
		BookshelfSync.syncing = false;
	}

	@Test
	public void addedBookShowsInTheGridAndDragToDeleteTakesItOff() throws Exception {
		BookDao.getInstance().addBook(1001, "星河旧梦", AppConfig.getBookPath(), 6);
		BookFragmentActivity activity = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		activity.showBookShelfTab();
		final SuperGridView grid = find(activity.getWindow().getDecorView(), SuperGridView.class);
		assertNotNull(grid);
		final BookshelfAdapter adapter = (BookshelfAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == 1 && grid.getChildCount() > grid.getFristWrappedAdapterItemPosition());

		// The banner takes the first row; the book is the cell after it.
		int position = grid.getFristWrappedAdapterItemPosition();
		assertTrue(position > 0);
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		assertEquals("星河旧梦", ((TextView) cell.findViewById(R.id.bsBookName)).getText().toString());

		// Long press lifts the book; let go over the delete mark (top middle of the grid).
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position));
		assertTrue(grid.isDragMode());
		long now = SystemClock.uptimeMillis();
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, grid.getWidth() / 2f,
				grid.getPaddingTop() / 2f + 4, 0);
		grid.dispatchTouchEvent(up);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DeleteBookDialog && dialog.isShowing());
		dialog.findViewById(R.id.delete_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, adapter.getCount());
		// An online book stays known as opened (type 8), off the shelf.
		assertEquals(8, BookDao.getInstance().findBook(1001).type);
	}

	@Test
	public void multiManageOpensOnceTheShelfHasABook() throws Exception {
		ActivityController<BookFragmentActivity> controller = Robolectric.buildActivity(BookFragmentActivity.class).setup();
		BookFragmentActivity activity = controller.get();
		activity.showBookShelfTab();
		final SuperGridView grid = find(activity.getWindow().getDecorView(), SuperGridView.class);
		final BookshelfAdapter adapter = (BookshelfAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
		// On an empty shelf the menu's multi-manage is greyed out and takes no tap.
		activity.findViewById(R.id.fl_shelf_setting).performClick();
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertFalse(menu.getContentView().findViewById(R.id.tv_multi_manage).isClickable());
		menu.dismiss();

		// A book is put on the shelf from its detail page; back on the shelf, the same menu offers it.
		BookDao.getInstance().addBook(1001, "星河旧梦", AppConfig.getBookPath(), 6);
		controller.pause().resume();
		waitFor(() -> adapter.getCount() == 1);
		activity.findViewById(R.id.fl_shelf_setting).performClick();
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_multi_manage).performClick();
		assertTrue(adapter.isSelectionMode());
	}

	@Test
	public void syncBringsDownTheCloudShelfAndTheGiftBag() throws Exception {
		// The user signs in on this device (the book server learns the device's user by its mac and
		// imei, as BookFragmentActivityTest does), and another device of the user has put a book on the
		// cloud shelf.
		String gg = SignedIn.register(standIn.server.baseUrl(), "shelfreader", "pw123");
		String datas = "[{\"bookid\":\"1002\",\"updatetime\":\"2026-01-02 03:04:05\",\"pid\":2,\"fwi\":0}]";
		SignedIn.get(standIn.server.baseUrl() + "/?funid=4459&gg=" + gg + "&ac=1&datas=" + URLEncoder.encode(datas, "UTF-8"));
		// Not yet downloaded for this user in this process.
		BookshelfSync.setUploadFlag(true);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BookshelfSync sync = BookshelfSync.getInstance();
		sync.setListener(new SyncCallback() {
			@Override
			public void onStatus(int code, String msg) {
				if (code == 1) {
					// As the shelf page does when a run stops.
					BookshelfSync.getInstance().finishSync(true);
				}
			}

			@Override
			public void onRefresh() {
			}
		});
		sync.startSync(activity, false);
		waitFor(() -> titled("青锋录") != null && titled("新人礼包") != null);

		BookshelfItem book = titled("青锋录");
		assertEquals(1002, book.getBookId());
		assertTrue(book.isSerial());
		// The newest chapter id (4456) is the book's chapter count on the shelf.
		waitFor(() -> titled("青锋录").getChapterCount() == 3);
		assertEquals(6, titled("新人礼包").getType());
		assertEquals(7, titled("每日任务").getType());
		assertEquals(6, BookDao.getInstance().findBook(1002).type);
		// It opens where the other device left it.
		assertEquals(2, book.getOffset());
	}

	@Test
	public void booksPutOnTheShelfBeforeSignInStayOnItAndGoUpWithTheUsersBooks() throws Exception {
		BookDao.getInstance().addBook(1001, "星河旧梦", AppConfig.getBookPath(), 6);
		SignedIn.register(standIn.server.baseUrl(), "earlyreader", "pw123");
		BookDao.getInstance().addBook(2001, "城南小馆", AppConfig.getBookPath(), 6);
		BookshelfSync.getInstance().setUploadNetBook(true);
		// Already downloaded in this process: the upload's answer is shown.
		BookshelfSync.setUploadFlag(false);

		final String[] tip = { "" };
		BookshelfSync sync = BookshelfSync.getInstance();
		sync.setListener(new SyncCallback() {
			@Override
			public void onStatus(int code, String msg) {
				if (code == 2) {
					tip[0] = msg;
				}
			}

			@Override
			public void onRefresh() {
			}
		});
		sync.startSync(Robolectric.buildActivity(Activity.class).setup().get(), true);
		waitFor(() -> tip[0].startsWith("云书架已保存"));
		assertEquals("云书架已保存2本书", tip[0]);
		sync.finishSync(true);
		assertNotNull(titled("星河旧梦"));
		assertNotNull(titled("城南小馆"));
	}

	private static BookshelfItem titled(String title) {
		for (BookshelfItem item : BookshelfSync.getInstance().getItems()) {
			if (title.equals(item.getTitle())) {
				return item;
			}
		}
		return null;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
