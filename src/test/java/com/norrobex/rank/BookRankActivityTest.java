package com.norrobex.rank;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.StandInRule;
import com.norrobex.protocol.data.BookInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;

/**
 * The rank page against the stand-in server: its first tab (the newest books, request 4002
 * pty 1) lists the ranked books in rank order, the first places badged "No.1", "No.2".
 */
@RunWith(RobolectricTestRunner.class)
public class BookRankActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void firstTabShowsTheRankedBooks() throws Exception {
		BookRankActivity activity = Robolectric.buildActivity(BookRankActivity.class).setup().get();
		ViewGroup pages = (ViewGroup) activity.findViewById(R.id.viewGroup);
		final ListView list = (ListView) pages.getChildAt(0).findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());

		// Newest first: the data file's highest book ids lead (a page holds two).
		assertEquals("长安驿", ((BookInfo) list.getAdapter().getItem(0)).getBookName());
		assertEquals("晴天预报", ((BookInfo) list.getAdapter().getItem(1)).getBookName());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("No.1", ((TextView) first.findViewById(R.id.bookcover_hot_tv)).getText().toString());
		assertEquals("长安驿", ((TextView) first.findViewById(R.id.bookname)).getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("No.2", ((TextView) second.findViewById(R.id.bookcover_hot_tv)).getText().toString());
	}

}
