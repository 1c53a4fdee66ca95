package com.norrobex.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tabbed screens (rank lists, records, messages) load a page's data when the paged layout tells
 * them that page became current: a tab click must reach the listener once per change, with the
 * new and the old page; a click on the current tab or past the last page changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizonScrollLayoutTest {

	@Test
	public void tabClickScrollsToPageAndTellsEachChangeOnce() {
		final HorizonScrollLayout layout = new HorizonScrollLayout(RuntimeEnvironment.getApplication(), null);
		NavigationView navigation = new NavigationView(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 3; i++) {
			layout.addView(new View(RuntimeEnvironment.getApplication()));
		}
		final List<String> changes = new ArrayList<String>();
		layout.setOnScrollListener(new HorizonScrollLayout.OnScrollPageListener() {
			@Override
			public void onPageChanged(int curScreen, int lastScreen) {
				changes.add(curScreen + "<-" + lastScreen);
			}
		});
		layout.setOnScrollPositionListenser(navigation);
		navigation.setOnTabClickListenser(new NavigationView.OnTabClickListener() {
			@Override
			public void onTabClick(int index, View view) {
				layout.scrollToPage(index);
			}
		});
		navigation.setTabs(Arrays.asList("a", "b", "c"));
		layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 300, 200);

		clickTab(navigation, 2);
		clickTab(navigation, 2);
		layout.scrollToPage(9);
		clickTab(navigation, 0);

		assertEquals(Arrays.asList("2<-0", "0<-2"), changes);
		assertEquals(0, layout.getCurScreen());
	}

	/** Clicks the tab at index (the bar's first child is the row of tabs). */
	private static void clickTab(NavigationView navigation, int index) {
		((ViewGroup) navigation.getChildAt(0)).getChildAt(index).performClick();
	}
}
