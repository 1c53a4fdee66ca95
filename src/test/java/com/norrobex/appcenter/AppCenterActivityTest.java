package com.norrobex.appcenter;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norrobex.StandInRule;
import com.norrobex.Tapping;
import com.norrobex.fragment.BookFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;

/**
 * The app centre, opened from the found tab, against the stand-in server: a tapped app is
 * downloaded and handed to the installer, and tapped again once downloaded it is offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCenterActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void aTappedAppIsHandedToTheInstallerEachTime() throws Exception {
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_found).performClick();
		Activity centre = Tapping.tap(main, "应用中心");
		Tapping.waitForText(centre, "天气小帮手");
		ListView list = (ListView) centre.findViewById(R.id.appcenter_list);
		for (int tap = 0; tap < 2; tap++) {
			list.performItemClick(null, 0, 0);
			Intent[] install = new Intent[1];
			waitFor(() -> (install[0] = shadowOf(centre).getNextStartedActivity()) != null);
			assertEquals("application/vnd.android.package-archive", install[0].getType());
		}
	}
}
