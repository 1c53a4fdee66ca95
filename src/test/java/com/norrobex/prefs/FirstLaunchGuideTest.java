package com.norrobex.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchGuideTest {

	@Test
	public void valuesSurviveANewInstance() {
		FirstLaunchGuide guide = FirstLaunchGuide.getInstance();
		assertTrue(guide.isSignGuidePending());
		guide.setSignGuidePending(false);
		guide.putString("msgisread", "3,7,");
		guide.putInt(FirstLaunchGuide.FULLSCREEN_AD_SHOW_TIMES + 5, 2);
		guide.saveStartInfos("{\"infos\":1}");

		FirstLaunchGuide fresh = new FirstLaunchGuide(RuntimeEnvironment.getApplication());
		assertFalse(fresh.isSignGuidePending());
		assertEquals("3,7,", fresh.getString("msgisread", ""));
		assertEquals(2, fresh.getInt(FirstLaunchGuide.FULLSCREEN_AD_SHOW_TIMES + 5, 0));
		// StartPageView reads the start infos under this key.
		assertEquals("{\"infos\":1}", fresh.getString("tart_display_start_infos", ""));
	}
}
