package com.norrobex.category;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.StandInRule;
import com.norrobex.protocol.data.BookInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * The category page against the stand-in server: request 4007 builds one titled group per mid
 * category with its items; tapping an item opens the books of that category (4516), and the list
 * page shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void categoriesListAndOpenTheirBooks() throws Exception {
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final LinearLayout container = new LinearLayout(host);
		container.setOrientation(LinearLayout.VERTICAL);
		host.setContentView(container);
		CategoryViewBuilder builder = new CategoryViewBuilder(host, container);
		new CategoryListTask(host, builder).load();
		waitFor(() -> container.getChildCount() > 0);

		List<TextView> titles = new ArrayList<TextView>();
		collect(container, R.id.book_category_midview_title, titles);
		List<String> names = new ArrayList<String>();
		for (TextView t : titles) {
			names.add(t.getText().toString());
		}
		assertTrue(names.toString(), names.contains("玄幻") && names.contains("都市") && names.contains("历史"));

		// The first item of the first category (玄幻, "全部") opens its books.
		List<TextView> items = new ArrayList<TextView>();
		collect(container, R.id.book_category_itemview_name, items);
		assertEquals("全部", items.get(0).getText().toString());
		((View) items.get(0).getParent()).performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(BookCategoryBookListActivity.class.getName(), opened.getComponent().getClassName());

		BookCategoryBookListActivity list = Robolectric.buildActivity(BookCategoryBookListActivity.class, opened).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> bookCount(listView) > 0);
		// 玄幻 holds 星河旧梦 and 青锋录 in the data file.
		List<String> books = new ArrayList<String>();
		for (int i = 0; i < bookCount(listView); i++) {
			books.add(((BookInfo) listView.getAdapter().getItem(i)).getBookName());
		}
		assertEquals(2, books.size());
		assertTrue(books.toString(), books.contains("星河旧梦") && books.contains("青锋录"));
	}

	/** Rows of books in the list (the footer not counted). */
	private static int bookCount(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
	}

	private static void collect(View view, int id, List<TextView> into) {
		if (view.getId() == id && view instanceof TextView) {
			into.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, into);
			}
		}
	}

}
