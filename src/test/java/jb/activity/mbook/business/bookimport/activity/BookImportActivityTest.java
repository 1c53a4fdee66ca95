package jb.activity.mbook.business.bookimport.activity;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfSync;
import com.norrobex.db.BookDao;
import com.norrobex.db.BookRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jb.activity.mbook.R;

/**
 * Importing local books: a txt file on the external storage is found by the import screen's scan,
 * and once picked and imported it is a local book of the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class BookImportActivityTest {

	@Test
	public void importedTxtFileIsOnTheShelf() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Books");
		dir.mkdirs();
		File txt = new File(dir, "夜航.txt");
		try (OutputStream out = new FileOutputStream(txt)) {
			out.write("第一章 起航\n海上起了雾。".getBytes("UTF-8"));
		}

		BookImportActivity activity = Robolectric.buildActivity(BookImportActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.import_list);
		waitFor(() -> list.getAdapter().getCount() > 0);

		activity.findViewById(R.id.import_select_all).performClick();
		activity.findViewById(R.id.import_confirm).performClick();
		assertTrue(activity.isFinishing());

		BookshelfItem onShelf = null;
		for (BookshelfItem item : BookshelfSync.getInstance().getItems()) {
			if (txt.getAbsolutePath().equals(item.getFilePath())) {
				onShelf = item;
			}
		}
		assertNotNull(onShelf);
		assertEquals("夜航", onShelf.getTitle());
		// A local file: item type 1.
		assertEquals(1, onShelf.getType());
		BookRecord record = BookDao.getInstance().getBook(onShelf.getBookId());
		assertEquals(2, record.format);
	}
}
