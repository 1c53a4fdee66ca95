package jb.activity.mbook.business.setting.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.Tapping;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.help.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jb.activity.mbook.R;

/**
 * The language setting, opened from the account tab's settings: each language offered, once
 * chosen, is what the settings row shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {

	@Test
	public void eachChoiceShowsInTheSettings() throws Exception {
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_account).performClick();
		main.findViewById(R.id.fl_custom_2).performClick();
		ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		TextView shown = (TextView) help.get().findViewById(R.id.setting_tv_languagetype);
		assertEquals("跟随系统", shown.getText().toString());

		for (int i = 0, count = 1; i < count; i++) {
			LanguageSettingActivity page = (LanguageSettingActivity) Tapping.tap(help.get(), "语言");
			help.pause().stop();
			ListView list = (ListView) page.findViewById(R.id.setting_choice_list);
			count = list.getCount();
			String choice = list.getItemAtPosition(i).toString();
			list.performItemClick(null, i, i);
			assertTrue(page.isFinishing());
			help.restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(choice, shown.getText().toString());
		}
	}
}
