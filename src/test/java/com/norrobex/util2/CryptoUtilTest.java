package com.norrobex.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app encrypts for its chapter cache it reads back, and only with its own key; cached
 * files and request signatures get stable, distinct MD5 names.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
	private static final String KEY = "0123456789abcdef";

	@Test
	public void cachedChapterReadsBackOnlyWithItsKey() throws Exception {
		byte[] chapter = "jiubang norrobex 第一章 chapter text".getBytes("UTF-8");

		byte[] first = CryptoUtil.encrypt(chapter, KEY);
		byte[] second = CryptoUtil.encrypt(chapter, KEY);
		assertFalse(contains(first, chapter));
		assertFalse(Arrays.equals(first, second));
		assertArrayEquals(chapter, CryptoUtil.decrypt(first, KEY));
		assertArrayEquals(chapter, CryptoUtil.decrypt(second, KEY));

		// Another key, a cut file or garbage read as empty, so the reader drops the file.
		assertEquals(0, CryptoUtil.decrypt(first, "another key").length);
		assertEquals(0, CryptoUtil.decrypt(Arrays.copyOf(first, first.length - 3), KEY).length);
		assertEquals(0, CryptoUtil.decrypt(chapter, KEY).length);
	}

	private static boolean contains(byte[] haystack, byte[] needle) {
		for (int i = 0; i + needle.length <= haystack.length; i++) {
			if (Arrays.equals(needle, Arrays.copyOfRange(haystack, i, i + needle.length))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void fileNamesAndSignaturesAreStableDistinctMd5() throws Exception {
		FileNameResolver resolver = FileNameResolver.getInstance();
		String url = "http://127.0.0.1/img/cover_1.jpg";

		assertEquals(resolver.getFileName(url), resolver.getFileName(url));
		assertFalse(resolver.getFileName(url).equals(resolver.getFileName("http://127.0.0.1/img/cover_2.jpg")));
		assertEquals(32, resolver.getFileName(url).length());

		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileNameResolver.encode("abc", false));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", FileNameResolver.encode("abc", true));
	}
}
