package com.norrobex.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {
	private static final String LINK = "http://127.0.0.1/s?funid=4009&bookid=12&bookname=%E4%B9%A6&p=3";

	@Test
	public void readsParametersOfLinksAndAssetTexts() {
		assertEquals(4009, IntentUtils.getInt(LINK, "funid"));
		assertEquals("书", IntentUtils.getParam(LINK, "bookname"));
		assertNull(IntentUtils.getParam(LINK, "book"));
		assertEquals(7, IntentUtils.getInt(LINK, "missing", 7));
		assertEquals("1;2", IntentUtils.getParam("bookids=1;2&names=a;b", "bookids"));
		assertEquals(Arrays.asList("funid", "bookid", "bookname", "p"), IntentUtils.getParamNames(LINK));
	}

	@Test
	public void setsReplacesAndRemovesParameters() {
		String url = IntentUtils.setParam(LINK, "p", 4);
		assertEquals(4, IntentUtils.getInt(url, "p"));
		assertEquals(12, IntentUtils.getInt(url, "bookid"));
		url = IntentUtils.setParam(url, "auto", "2");
		assertEquals("http://127.0.0.1/s?funid=4009&bookid=12&bookname=%E4%B9%A6&p=4&auto=2", url);
		assertEquals("http://127.0.0.1/s?funid=4009&bookname=%E4%B9%A6&p=4&auto=2", IntentUtils.removeParam(url, "bookid"));
		assertEquals("http://127.0.0.1/s?funid=4009&bookid=12", IntentUtils.truncateAfterKey(url, "bookname"));
		assertEquals("http://h/x?a=1", IntentUtils.setParam("http://h/x", "a", 1));
	}
}
