package com.jb.book.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jb.book.render.model.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

/**
 * A local .txt book opened as the shelf opens one (BookSource.create with the format of its
 * file name) gives its text chapter by chapter, split at the chapter headings, whether the file
 * is UTF-8 or GB18030.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSourceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void txtBookGivesItsChapters() throws Exception {
		String text = "序：写在前面。\n第一章 古井\n雨夜，老井里浮起一张星图。\n第二章 远行\n他背起行囊一路向北。\n";
		for (String charset : new String[] { "UTF-8", "GB18030" }) {
			File file = folder.newFile("星图-" + charset + ".txt");
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes(Charset.forName(charset)));
			out.close();

			String path = file.getAbsolutePath();
			BookSource source = BookSource.create(1, BookSource.getFormatType(path), path);
			assertTrue(source instanceof TxtBookSource);
			assertEquals(3, source.getInfo().chapterCount);

			Page first = source.getPageAt(0, 0);
			assertEquals("序：写在前面。", first.content);
			Page second = source.getNextPage(first);
			assertEquals("第一章 古井", second.chapterName);
			assertEquals("第一章 古井\n雨夜，老井里浮起一张星图。", second.content);
			Page third = source.getNextPage(second);
			assertEquals("第二章 远行", source.getPageTitle(third.getChapterIndex(), 0));
			assertEquals("第二章 远行\n他背起行囊一路向北。", third.content);
			assertNull(source.getNextPage(third));
			source.close();
		}
	}
}
