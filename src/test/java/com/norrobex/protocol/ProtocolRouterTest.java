package com.norrobex.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrobex.StandInRule;
import com.norrobex.recom.BookRecomActivity;
import com.norrobex.superbook.SuperBookActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Server links go to the screen their funid names: 4454 the free market, 4300 the free channel
 * page, and an rtype link through the recommendation targets (rtype 15: the page of its funid).
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRouterTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void linksOpenTheScreenOfTheirFunid() {
		Intent start = new Intent().putExtra("funid", 4631);
		BookRecomActivity host = Robolectric.buildActivity(BookRecomActivity.class, start).create().get();
		String base = standIn.server.baseUrl();

		assertTrue(ProtocolRouter.handleLink(host, null, base + "?funid=4454", 0));
		Intent market = shadowOf(host).getNextStartedActivity();
		assertEquals(SuperBookActivity.class.getName(), market.getComponent().getClassName());

		assertTrue(ProtocolRouter.handleLink(host, null, base + "?funid=4300", 0));
		Intent free = shadowOf(host).getNextStartedActivity();
		assertEquals(BookRecomActivity.class.getName(), free.getComponent().getClassName());
		assertEquals(4300, free.getIntExtra("funid", 0));

		assertTrue(ProtocolRouter.handleLink(host, null, base + "?rtype=15&funid=4480&name=x", 0));
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(BookRecomActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(4480, page.getIntExtra("funid", 0));
	}
}
