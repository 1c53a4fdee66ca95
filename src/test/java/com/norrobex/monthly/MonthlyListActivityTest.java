package com.norrobex.monthly;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norrobex.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jb.activity.mbook.R;

/**
 * The monthly bundles against the stand-in server: the list shows the data file's bundles, a row
 * opens its bundle, and ordering it is refused for want of balance, the button still offering the
 * order.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyListActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void bundlesLoadAndAnOrderAnswersNotEnoughBalance() throws Exception {
		MonthlyListActivity list = Robolectric.buildActivity(MonthlyListActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.listview);
		final MonthlyListAdapter adapter = (MonthlyListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() > 0);
		assertEquals(3, adapter.getCount());
		assertEquals("玄幻包月", adapter.getDataList().get(0).getTitle());

		// The first row (below the header) opens its bundle.
		listView.performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertNotNull(detail);
		MonthlyDetailActivity activity = Robolectric.buildActivity(MonthlyDetailActivity.class, detail).setup().get();
		final Button buy = (Button) activity.findViewById(R.id.ok);
		final MonthlyBookAdapter books = (MonthlyBookAdapter) ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
		// The button has no text until the bundle is bound to the header.
		waitFor(() -> books.getCount() > 0 && buy.getText().length() > 0);
		assertEquals(2, books.getCount());
		String orderText = activity.getString(R.string.monthlydetailheadview_1);
		assertEquals(orderText, buy.getText().toString());
		assertTrue(buy.isEnabled());

		buy.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("余额不足"));
		assertEquals(orderText, buy.getText().toString());
	}

}
