package com.norrobex.introduction;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.protocol.data.BookComment;
import com.norrobex.recharge.RechargeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jb.activity.mbook.R;
import jb.activity.mbook.business.share.ShareDialog;

/**
 * The book detail screen against the stand-in server: opened by book id it shows the book's name,
 * author and chapter directory, whose chapter opens the book recorded as opened; a priced book,
 * not a free one, shows the VIP discount notice; a comment sent
 * from its comments page comes back in the list; its reward dialog turns down an amount under 50
 * and, with no balance, leads to recharging; its share button fetches the book's share address
 * and hands it to WeChat (not installed here).
 */
@RunWith(RobolectricTestRunner.class)
public class BookIntroductionActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@After
	public void stopServer() {
		AppConfig.userId = "";
		AppConfig.setGgNum("");
	}

	private BookIntroductionActivity open(int bookId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookIntroductionActivity.class);
		intent.putExtra("bookid", bookId);
		return Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup().get();
	}

	@Test
	public void detailShowsNameAuthorAndChapterDirectory() throws Exception {
		BookIntroductionActivity activity = open(1001);
		final TextView name = (TextView) activity.findViewById(R.id.bookname);
		final TextView author = (TextView) activity.findViewById(R.id.bookauthor);
		waitFor(() -> "星河旧梦".equals(name.getText().toString()));
		assertTrue(author.getText().toString().contains("林远舟"));

		ListView dir = (ListView) activity.findViewById(R.id.dir_list);
		final ListAdapter chapters = ((HeaderViewListAdapter) dir.getAdapter()).getWrappedAdapter();
		waitFor(() -> chapters.getCount() > 0);
		assertEquals(3, chapters.getCount());
		TextView first = (TextView) chapters.getView(0, null, dir).findViewById(R.id.dir_item_name);
		assertEquals("第一章 古星图", first.getText().toString());
		// A chapter opened from the directory records the book as opened (8): the notes list finds
		// the book's notes by that record.
		dir.performItemClick(null, dir.getHeaderViewsCount(), 0);
		assertEquals(8, com.norrobex.db.BookDao.getInstance().findBook(1001).type);
	}

	@Test
	public void vipDiscountNoticeShowsForAPricedBookOnly() throws Exception {
		BookIntroductionActivity paid = open(3001);
		final TextView paidName = (TextView) paid.findViewById(R.id.bookname);
		waitFor(() -> "长安驿".equals(paidName.getText().toString()));
		TextView notice = (TextView) paid.findViewById(R.id.tv_vip_discount_msg);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals("VIP用户全站8.5折", notice.getText().toString());

		BookIntroductionActivity free = open(1001);
		final TextView freeName = (TextView) free.findViewById(R.id.bookname);
		waitFor(() -> "星河旧梦".equals(freeName.getText().toString()));
		assertEquals(View.GONE, free.findViewById(R.id.tv_vip_discount_msg).getVisibility());
	}

	@Test
	public void postedCommentShowsInTheCommentList() throws Exception {
		AppConfig.userId = "80000001";
		SignedIn.register(standIn.server.baseUrl(), "noodlefan", "pw123");
		BookIntroductionActivity activity = open(2001);
		EditText input = (EditText) activity.findViewById(R.id.introduction_vpc_edt_content);
		Button send = (Button) activity.findViewById(R.id.introduction_vpc_btn_send);
		ListView list = (ListView) activity.findViewById(R.id.introduction_vpc_lv_comments);
		final ListAdapter comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		shadowOf(Looper.getMainLooper()).idle();

		input.setText("深夜的面最好吃");
		send.performClick();
		waitFor(() -> comments.getCount() > 0);
		BookComment comment = (BookComment) comments.getItem(0);
		assertEquals("深夜的面最好吃", comment.getCommentContent());
		// The request said who asks, so the comment is the signed-in user's.
		assertEquals("noodlefan", comment.getUserName());
		assertEquals("", input.getText().toString());
	}

	@Test
	public void rewardRefusesSmallAmountsAndLeadsToRechargePastTheBalance() throws Exception {
		BookIntroductionActivity activity = open(1002);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.want_reward).performClick();
		Dialog reward = ShadowDialog.getLatestDialog();
		assertTrue(reward.isShowing());
		TextView submit = (TextView) reward.findViewById(R.id.dialog_book_reward_btn);

		EditText custom = (EditText) reward.findViewById(R.id.dialog_book_reward_item6);
		custom.performClick();
		custom.setText("0");
		submit.performClick();
		waitFor(() -> activity.getString(R.string.dialog_book_reward_tips13).equals(ShadowToast.getTextOfLatestToast()));

		reward.findViewById(R.id.dialog_book_reward_item3).performClick();
		assertEquals(activity.getString(R.string.dialog_book_reward_btn_notdo), submit.getText().toString());
		submit.performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareButtonSharesTheBookToWeChat() throws Exception {
		BookIntroductionActivity activity = open(2002);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.top_share).performClick();
		final Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog && share.isShowing());
		share.findViewById(R.id.tv_share_friend).performClick();
		waitFor(() -> !share.isShowing());
	}

}
