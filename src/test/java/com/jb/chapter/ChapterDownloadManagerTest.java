package com.jb.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.jb.reader.ChapterCache;
import com.norrobex.AppConfig;
import com.norrobex.StandInRule;
import com.norrobex.protocol.control.dataControl.BookContentResponse;
import com.norrobex.util2.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


/**
 * Whole-book download as the intro page starts it (init, downloadBookNamed): the book's chapters
 * (4522, then 4009 each) land in the chapter cache so that they read back as the server's
 * chapters, and the manager ends with nothing pending; started again with every chapter cached,
 * it ends as well.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadManagerTest {
	private static final int BOOK = 1001;

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (AppConfig.cacheKey == null)
			AppConfig.load(RuntimeEnvironment.getApplication());
	}

	@Test
	public void bookChaptersAreStoredAndTheManagerEnds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final LinkedBlockingQueue<Integer> finished = new LinkedBlockingQueue<Integer>();
		final List<Integer> chapters = new CopyOnWriteArrayList<Integer>();
		ChapterDownloadManager manager = ChapterDownloadManager.getInstance();
		manager.init(context);
		manager.addListener(new DownloadObserver() {
			@Override
			public void onBookDownloaded(int bookId) {
				finished.add(bookId);
			}

			@Override
			public void onBookDownloadStopped(int bookId) {
				finished.add(-bookId);
			}

			@Override
			public void onChapterDownloaded(int bookId, int chapterId) {
				chapters.add(chapterId);
			}
		});

		manager.downloadBookNamed(BOOK, "");
		assertEquals(Integer.valueOf(BOOK), finished.poll(20, TimeUnit.SECONDS));

		JSONArray expected = book(BOOK).getJSONArray("chapters");
		assertEquals(expected.length(), chapters.size());
		for (int i = 0; i < expected.length(); i++) {
			JSONObject chapter = expected.getJSONObject(i);
			String path = ChapterCache.getChapterPath(context, BOOK, chapter.getInt("id"));
			assertNotNull(path);
			byte[] reply = CryptoUtil.decrypt(Files.readAllBytes(new File(path).toPath()), AppConfig.cacheKey);
			BookContentResponse content = readContent(reply);
			assertEquals(chapter.getString("content"), content.getContent());
		}
		ChapterDbHelper db = new ChapterDbHelper(context);
		assertNull(db.getPendingChapter());
		assertEquals(ChapterDbHelper.STATE_COMPLETE, db.getBookState(BOOK));
		assertFalse(manager.isBookDownloading(BOOK));

		// Everything is cached now: a new run finds nothing new and still ends.
		chapters.clear();
		manager.downloadBookNamed(BOOK, "");
		assertEquals(Integer.valueOf(BOOK), finished.poll(20, TimeUnit.SECONDS));
		assertEquals(0, db.getDownloadCount(BOOK));
		assertNull(db.getPendingChapter());
		assertTrue(finished.isEmpty());
		db.close();
	}

	/** The content record (20007) of a stored 4009 reply, read as ChapterController reads it. */
	private static BookContentResponse readContent(byte[] reply) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
		assertEquals("jiubang", in.readUTF());
		assertEquals("norrobex", in.readUTF());
		int n = in.readInt();
		for (int i = 0; i < 2 * n; i++)
			in.readUTF();
		assertEquals(1, in.readInt());
		assertEquals(20007, in.readInt());
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		return new BookContentResponse(payload);
	}

	private static JSONObject book(int id) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(
				new File("stubs/server/jb/activity/mbook/server/data.json").toPath()), StandardCharsets.UTF_8));
		JSONArray books = data.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getInt("id") == id)
				return books.getJSONObject(i);
		}
		throw new AssertionError("no book " + id);
	}
}
