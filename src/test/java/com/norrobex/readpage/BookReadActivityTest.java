package com.norrobex.readpage;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.reader.ChapterCache;
import com.jb.reader.ReaderLayout;
import com.norrobex.AppConfig;
import com.norrobex.StandInRule;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;
import com.norrobex.recentlyread.BookRecentlyReadActivity;
import com.norrobex.typeface.TypefaceManager;
import com.norrobex.util2.IntentUtils;
import com.norrobex.view.dialog.RechargeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.activity.PaymentActivity;
import jb.activity.mbook.utils.AppUtils;

/**
 * The reader against the stand-in server: a book opens at its first chapter (fetched through
 * ChapterController and kept in the chapter cache), turning past its end opens the next chapter,
 * and the book opens again where it was left, from the cache with the server down. A chapter not
 * bought hands its fee list to PaymentActivity, whose order (of the fee shown or of a count of
 * chapters typed) does not pass.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();
	private Activity launcher;
	/** The payment screen opened, closed after each test (one is open at a time). */
	private ActivityController<PaymentActivity> paying;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (AppConfig.cacheKey == null)
			AppConfig.load(RuntimeEnvironment.getApplication());
		launcher = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (paying != null) {
			paying.destroy();
		}
	}

	@Test
	public void chaptersAreFetchedCachedTurnedAndReadAgainOffline() throws Exception {
		BookReadActivity.start(launcher, 1001, "星河旧梦");
		ActivityController<BookReadActivity> first = open();
		final BookReadActivity reader = first.get();
		waitFor(() -> pageText(reader).contains("雨夜，山村的老井里浮起"));
		assertTrue(new File(ChapterCache.getChapterPath(reader, 1001, 1)).isFile());

		// The first chapter fits one page: turning on opens the second.
		ReaderLayout.getInstance().nextPage();
		waitFor(() -> pageText(reader).contains("他背起行囊"));
		first.pause().stop().destroy();

		// Opened again by its id with the server down, the book shows from the cache where it was left.
		standIn.server.stop();
		BookReadActivity.start(launcher, 1001, "星河旧梦");
		final BookReadActivity again = open().get();
		waitFor(() -> pageText(again).contains("他背起行囊"));
	}

	@Test
	public void feeChapterGoesToPaymentAndItsPurchaseDoesNotPass() throws Exception {
		PaymentActivity payment = payment(3001, "长安驿", 3);
		TextView toPay = (TextView) payment.findViewById(R.id.tv_to_pay);
		assertTrue(toPay.isShown());
		assertEquals("需支付: 5谷粒", toPay.getText().toString());
		assertEquals("VIP用户全站8.5折", ((TextView) payment.findViewById(R.id.tv_vip_discount_msg)).getText().toString());
		payment.findViewById(R.id.tvConfirm).performClick();
		// The order carries the chosen fee's value under the fee list's first parameter, and its id.
		Intent buy = shadowOf(payment).getNextStartedActivity();
		assertEquals("ptype", buy.getStringArrayExtra("param_names")[0]);
		assertEquals("3001_3_1_2_1_5", buy.getStringArrayExtra("param_values")[0]);
		assertEquals("o3001_3_1", IntentUtils.getParam(buy.getStringExtra("url"), "orderid"));
		final BookReadActivity buying = Robolectric.buildActivity(BookReadActivity.class, buy).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog);
		assertFalse(pageText(buying).contains("三匹快马"));
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse("a purchase passed", "broadcast_buy".equals(sent.getAction()));
		}
		BookRecord record = BookDao.getInstance().findBook(3001);
		assertTrue(record == null || record.type != 6);
	}

	@Test
	public void customChapterCountIsOrderedWithTheOrderIdPricedForIt() throws Exception {
		final PaymentActivity payment = payment(1002, "青锋录", 2);
		GridView fees = (GridView) payment.findViewById(R.id.feeGridView);
		// The last cell is the custom count: "+" asks for 5, which is cut to the 2 chapters from the second to the end.
		fees.getChildAt(fees.getChildCount() - 1).findViewById(R.id.iv_right).performClick();
		waitFor(() -> {
			payment.findViewById(R.id.tvConfirm).performClick();
			return shadowOf(payment).peekNextStartedActivity() != null;
		});
		String url = shadowOf(payment).getNextStartedActivity().getStringExtra("url");
		assertEquals("2", IntentUtils.getParam(url, "buycount"));
		assertTrue(url, IntentUtils.getParam(url, "orderid").endsWith("_2"));
	}

	@Test
	public void recentlyReadShowsTheShareOfTheBookRead() throws Exception {
		// The detail page records the book it opens (type 8).
		BookDao.getInstance().addBook(1002, "青锋录", AppConfig.getBookPath(), 8);
		BookReadActivity.start(launcher, 1002, "青锋录");
		ActivityController<BookReadActivity> reader = open();
		waitFor(() -> pageText(reader.get()).length() > 0);
		reader.pause().stop().destroy();

		BookRecentlyReadActivity recent = Robolectric.buildActivity(BookRecentlyReadActivity.class).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.recently_read_list);
		View row = list.getAdapter().getView(0, null, list);
		// Chapter 1 of the book's 3 fits one page: a third of the book is read.
		assertTrue(((TextView) row.findViewById(R.id.recently_read_desc)).getText().toString().endsWith("已读 33%"));
	}

	@Test
	public void typefaceChosenFromTheMenuDrawsThePage() throws Exception {
		// The main screen asks for the server's typefaces at its start.
		TypefaceManager.getInstance().loadTypeface();
		waitFor(() -> TypefaceManager.getInstance().getTypefaceList() != null);
		BookReadActivity.start(launcher, 1001, "星河旧梦");
		final BookReadActivity reader = open().get();
		waitFor(() -> pageText(reader).length() > 0);

		ReaderLayout.getInstance().findViewById(R.id.reader_menu_typeface).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final TextView page = (TextView) reader.findViewById(R.id.reader_page_text);
		waitFor(() -> page.getTypeface() != Typeface.DEFAULT);
		assertEquals(TypefaceManager.getInstance().getBodyTypeface(), page.getTypeface());
	}

	@Test
	public void readingTimeIsCountedWhileTheReaderIsInFront() throws Exception {
		BookReadActivity.start(launcher, 1002, "青锋录");
		ActivityController<BookReadActivity> reader = open();
		assertTrue(AppUtils.getReadState(reader.get(), AppConfig.getUserId()).isEmpty());
		reader.pause();
		// The reading schedule paused: its task kept the time read for the next upload.
		assertTrue(AppUtils.getReadState(reader.get(), AppConfig.getUserId()).endsWith("_false"));
		reader.stop().destroy();
	}

	/** The payment screen a chapter not bought (3001's third, 1002's second: past their free ones) hands its fee list to. */
	private PaymentActivity payment(int bookId, String name, int chapter) throws Exception {
		// The chapter past the book's free ones is answered with a fee list.
		BookReadActivity.startOnlineRead(launcher, bookId, 0, name, chapter, 0);
		final BookReadActivity reader = open().get();
		waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
		Intent payment = shadowOf(reader).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		assertFalse(pageText(reader).contains("三匹快马"));
		paying = Robolectric.buildActivity(PaymentActivity.class, payment).setup();
		return paying.get();
	}

	/** The reader the launcher was asked to start. */
	private ActivityController<BookReadActivity> open() {
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(BookReadActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BookReadActivity.class, intent).setup();
	}

	private static String pageText(BookReadActivity reader) {
		TextView page = (TextView) reader.findViewById(R.id.reader_page_text);
		return page == null ? "" : page.getText().toString();
	}

}
