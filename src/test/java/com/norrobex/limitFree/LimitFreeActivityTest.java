package com.norrobex.limitFree;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;

/**
 * The limited-free channel against the stand-in server: each section of the reply becomes a title
 * row followed by its books, shown free with their price struck through.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitFreeActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void sectionsLoadWithTheirFreeBooks() throws Exception {
		LimitFreeActivity activity = Robolectric.buildActivity(LimitFreeActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.listview);
		final LimitFreeAdapter adapter = (LimitFreeAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() > 0);
		// Two sections: a title and two books, a title and one book.
		assertEquals(5, adapter.getCount());
		assertEquals(1, adapter.getItemViewType(0));
		assertEquals(1, adapter.getItemViewType(3));

		View title = adapter.getView(3, null, listView);
		assertEquals("本周限免", ((TextView) title.findViewById(R.id.title)).getText().toString());
		View book = adapter.getView(1, null, listView);
		assertEquals("青锋录", ((TextView) book.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, book.findViewById(R.id.freeicon).getVisibility());
		TextView price = (TextView) book.findViewById(R.id.price);
		assertTrue((price.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("10" + activity.getString(R.string.guli), price.getText().toString());
	}

}
