package com.norrobex.fragment;

import static com.norrobex.Tapping.next;
import static com.norrobex.Tapping.shownText;
import static com.norrobex.Tapping.tap;
import static com.norrobex.Tapping.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.StandInRule;
import com.norrobex.activity.BookListActivity;
import com.norrobex.activity.BookServerPageActivity;
import com.norrobex.annunciation.BookAnnunciationActivity;
import com.norrobex.appcenter.AppCenterActivity;
import com.norrobex.category.BookCategoryBookListActivity;
import com.norrobex.limitFree.LimitFreeActivity;
import com.norrobex.rank.BookRankActivity;
import com.norrobex.recom.BookRecomActivity;
import com.norrobex.special.BookSpecialActivity;
import com.norrobex.superbook.SuperBookActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.activity.mbook.business.feature.FeatureActivity;
import app.activity.mbook.business.feature.FeatureDetailActivity;
import jb.activity.mbook.R;
import jb.activity.mbook.business.comic.ComicCategoryResultActivity;
import jb.activity.mbook.business.ranklist.RankListActivity;

/**
 * The list screens a user reaches from the bookstore tabs, each of which shows its title: each item
 * or "more" link tapped on the recommend, found and category tabs opens its screen, which shows the
 * stand-in's data (the rank's first book badged No.1, a limited-free book's own price struck through); a
 * bulletin's notice opens the server's page of it, and a feature of the list its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BookstoreLinksTest {

	@Rule
	public final StandInRule standIn = new StandInRule();
	private BookFragmentActivity main;

	@Before
	public void startServer() throws Exception {
		main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
	}

	@Test
	public void recommendTabChannelsOpen() throws Exception {
		main.findViewById(R.id.bookstore_llyt_recommend).performClick();
		assertNotNull(shownText(main.findViewById(R.id.lyBookCity), main.getString(R.string.mb_tab_bottom_view_1)));
		Activity rank = opens("排行榜", BookRankActivity.class, "长安驿");
		View first = (View) shownText(rank.getWindow().getDecorView(), "长安驿").getParent();
		assertEquals("No.1", ((TextView) first.findViewById(R.id.bookcover_hot_tv)).getText().toString());
		opens("最热榜", BookListActivity.class, "星河旧梦");
		Activity free = opens("限时免费", LimitFreeActivity.class, "青锋录");
		waitForText(free, "今日限免");
		TextView price = (TextView) ((View) shownText(free.getWindow().getDecorView(), "青锋录").getParent()).findViewById(R.id.price);
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("10" + main.getString(R.string.guli), price.getText().toString());
		opens("免费", BookRecomActivity.class, "今日限免");
		opens("免费超市", SuperBookActivity.class, "晴天预报");
		opens("专题精选", BookSpecialActivity.class, "都市烟火");
	}

	@Test
	public void foundTabLinksOpen() throws Exception {
		main.findViewById(R.id.bookstore_llyt_found).performClick();
		assertNotNull(shownText(main.findViewById(R.id.lyBookCity), main.getString(R.string.mb_tab_bottom_view_6)));
		Activity bulletin = opens("快报", BookAnnunciationActivity.class, "完本推荐已更新");
		assertEquals(BookServerPageActivity.class, tap(bulletin, "完本推荐已更新").getClass());
		Activity features = opens("书单", FeatureActivity.class, "完本推荐");
		ListView list = (ListView) features.findViewById(R.id.list_view);
		list.performItemClick(null, 1, 0);
		Activity feature = next(features);
		assertEquals(FeatureDetailActivity.class, feature.getClass());
		waitForText(feature, "晴天预报");
		opens("漫画·搞笑", ComicCategoryResultActivity.class, "猫咪侦探社");
		opens("最热榜", RankListActivity.class, "星河旧梦");
		opens("应用中心", AppCenterActivity.class, "天气小帮手");
	}

	@Test
	public void categoryTabMoreOpensTheCategorysBooks() throws Exception {
		main.findViewById(R.id.bookstore_llyt_classify).performClick();
		assertNotNull(shownText(main.findViewById(R.id.lyBookCity), main.getString(R.string.mb_tab_bottom_view_3)));
		opens(main.getString(R.string.recom_more), BookCategoryBookListActivity.class, "青锋录");
	}

	/** Taps the text on the main screen; the screen it opens is of the given kind and shows the shown text. */
	private Activity opens(String text, Class<?> screen, String shown) throws Exception {
		Activity opened = tap(main, text);
		assertEquals(screen, opened.getClass());
		waitForText(opened, shown);
		return opened;
	}
}
