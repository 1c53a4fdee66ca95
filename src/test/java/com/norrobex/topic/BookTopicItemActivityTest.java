package com.norrobex.topic;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
 * A topic opened from a server link (request 4006) lists its books page by page under the topic's
 * title: the first page, then the next one when the list's end asks for more, and then no more.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTopicItemActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void topicShowsItsBooks() throws Exception {
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		BookTopicItemActivity.start(opener, standIn.server.baseUrl() + "?funid=4006&specid=1");
		Intent intent = shadowOf(opener).getNextStartedActivity();
		BookTopicItemActivity activity = Robolectric.buildActivity(BookTopicItemActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		waitFor(() -> books(list) == 2);
		assertEquals("星河旧梦", ((BookInfo) list.getAdapter().getItem(0)).getBookName());
		assertEquals("城南小馆", ((BookInfo) list.getAdapter().getItem(1)).getBookName());

		// Topic 1 holds three books, two a page: the footer asks for the second page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> books(list) == 3);
		assertEquals("长安驿", ((BookInfo) list.getAdapter().getItem(2)).getBookName());
		assertEquals(activity.getString(R.string.list_bottom_no_more), ((TextView) footer.findViewById(R.id.list_bottom_text)).getText().toString());
	}

	private static int books(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

}
