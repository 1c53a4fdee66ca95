package com.norrobex.recom;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.StandInRule;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.data.RecInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;

/**
 * The recommend page (request 4631) against the stand-in server: its blocks arrive and are shown
 * one under the other, a book of the data file among them; tapping it opens the book's page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRecomActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void blocksLoadAndABookOpensItsPage() throws Exception {
		Intent intent = new Intent().putExtra("funid", 4631).putExtra("name", "推荐");
		BookRecomActivity activity = Robolectric.buildActivity(BookRecomActivity.class, intent).setup().get();
		final LinearLayout container = (LinearLayout) activity.findViewById(R.id.recom_container);
		waitFor(() -> container.getChildCount() > 0);
		// Banner, channels, keywords, guess-you-like, gap, editor's picks and coupons, each in its own view.
		assertEquals(7, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof BookRecomBannerView);
		assertEquals(5, ((RecommendItemView) container.getChildAt(3)).getItemType());

		View book = findText(container.getChildAt(3), "星河旧梦");
		assertTrue("a book of the data file is shown", book != null);
		while (!book.hasOnClickListeners()) {
			book = (View) book.getParent();
		}
		book.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookIntroductionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1001, ((RecInfo) opened.getParcelableExtra("BOOKINFO_KEY")).getId());
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
