package com.norrobex.topic;

import static com.norrobex.Tapping.next;
import static com.norrobex.Tapping.tap;
import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrobex.StandInRule;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.view.GalleryHeaderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;

/**
 * The topic list (4005), opened from the found tab's topic block: its topics list with their dates,
 * and a topic row or a picture of the gallery above them opens that topic.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTopicActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void topicsListAndOpen() throws Exception {
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_found).performClick();
		Activity topics = tap(main, main.getString(R.string.recom_more));
		final ListView list = (ListView) topics.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 4);

		// Header (the gallery), two topics, footer.
		list.performItemClick(null, 2, 0);
		Intent row = next(topics).getIntent();
		assertEquals("完本推荐", row.getStringExtra("name"));
		assertEquals("2026-11-20", row.getStringExtra("pubTime"));

		ViewGroup pictures = (ViewGroup) ((GalleryHeaderView) list.getAdapter().getView(0, null, list)).getChildAt(0);
		pictures.getChildAt(2).performClick();
		Intent picture = next(topics).getIntent();
		assertEquals(3, picture.getIntExtra("topicId", 0));
		// Its issue number is the one the topic list gives it.
		assertEquals(3, picture.getIntExtra("number", 0));
	}
}
