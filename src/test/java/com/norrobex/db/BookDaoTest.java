package com.norrobex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrobex.protocol.data.MiscInfo;
import com.norrobex.protocol.data.NoteInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookDaoTest {

	@Test
	public void bookRoundTrip() {
		BookDao dao = BookDao.getInstance();
		long id = dao.addBook(1234, "Night Road", "/books", 8);
		BookRecord record = dao.findBook(1234);
		assertEquals(id, record.id);
		assertEquals("Night Road", record.name);
		// Opened only: not on the shelf until its type becomes 6.
		assertTrue(dao.getRecentBooks().isEmpty());
		dao.updateState(record.bookId, 6);
		assertEquals(6, dao.getBook(id).type);
		assertEquals(1, dao.getRecentBooks().size());
		dao.removeShelfFlag((int) id);
		assertEquals(8, dao.getBook(id).type);

		// A local file is stored once, however often it is opened.
		long localId = dao.insert(dao.createRecord("story", "/sdcard/story.txt", 1));
		assertEquals(localId, dao.insert(dao.createRecord("story", "/sdcard/story.txt", 1)));
		assertEquals("/sdcard/story.txt", dao.getBook(localId).bookPath);
		assertEquals(2, dao.getAll().size());
	}

	@Test
	public void noteRoundTrip() {
		BookDao dao = BookDao.getInstance();
		long id = dao.addBook(77, "Book", "", 6);
		NoteInfo note = new NoteInfo("77");
		note.setNoteDetails(3, 1, 10, 19, 100, 0.5f, "marked text", 0);
		dao.addNote(note);
		NoteInfo other = new NoteInfo("77");
		other.setNoteDetails(4, 0, 0, 5, 0, 0.6f, "other", 0);
		dao.addNote(other);

		List<NoteInfo> chapter = dao.getNotes("77", 3);
		assertEquals(1, chapter.size());
		assertEquals("marked text", chapter.get(0).getContent());
		assertEquals(110, chapter.get(0).getAbsoluteBeginIndex());
		assertEquals(2, dao.getNotes("77", -1).size());

		note.setContent("edited");
		dao.updateNote(note);
		assertEquals("edited", dao.getNotes("77", 3).get(0).getContent());

		List<MiscInfo> books = dao.getNoteBooks();
		assertEquals(1, books.size());
		assertEquals(id, books.get(0).index);
		assertEquals(2, books.get(0).flag);

		dao.deleteNote("77", 0, 3, 10, 19);
		assertTrue(dao.getNotes("77", 3).isEmpty());
		dao.deleteAllNotes("77");
		assertTrue(dao.getNoteBooks().isEmpty());
	}
}
