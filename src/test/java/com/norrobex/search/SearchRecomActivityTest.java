package com.norrobex.search;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrobex.StandInRule;
import com.norrobex.activity.BookListActivity;
import com.norrobex.protocol.data.BookInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;

/**
 * A search by name against the stand-in server: the search page opens the found-books list
 * (request 4024) for the word, which lists the book whose name holds it; the word is kept in the
 * search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRecomActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void searchByNameFindsTheBook() throws Exception {
		Intent intent = new Intent().putExtra("search_key_word", "小馆").putExtra("search_st", 1);
		SearchRecomActivity search = Robolectric.buildActivity(SearchRecomActivity.class, intent).setup().get();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(BookListActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(4024, results.getIntExtra("funid", 0));
		assertEquals("小馆", SearchManager.getInstance().getWords(search).get(0));

		BookListActivity list = Robolectric.buildActivity(BookListActivity.class, results).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> bookCount(listView.getAdapter()) > 0);
		assertEquals(1, bookCount(listView.getAdapter()));
		assertEquals("城南小馆", ((BookInfo) listView.getAdapter().getItem(0)).getBookName());
	}

	/** Rows of the list that are books (the footer is not). */
	private static int bookCount(ListAdapter adapter) {
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof BookInfo) {
				n++;
			}
		}
		return n;
	}

}
