package com.norrobex.timerschedule;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.Host;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jb.activity.mbook.R;
import jb.activity.mbook.business.push.InformActivity;
import jb.activity.mbook.business.timerschedule.TestTimerActivity;

/**
 * The reading-time timer of TestTimerActivity uploads the signed-in user's minutes
 * (/v1/coupons/collectReadTime) until the server hands out the coupon pop-up for that much reading.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestTimerActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Before
	public void startServer() throws Exception {
		Host.prepare();
	}

	@After
	public void stopServer() {
		AppConfig.setGgNum("");
	}

	@Test
	public void readingTimeEarnsTheCouponPopup() throws Exception {
		SignedIn.register(standIn.server.baseUrl(), "timereader", "pw123");
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(TestTimerActivity.class).setup();
		Intent[] shown = new Intent[1];
		waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(InformActivity.class.getName(), shown[0].getComponent().getClassName());
		InformActivity popup = Robolectric.buildActivity(InformActivity.class, shown[0]).setup().get();
		assertEquals("领取书券", ((TextView) popup.findViewById(R.id.mButtonLeft)).getText().toString());
	}
}
