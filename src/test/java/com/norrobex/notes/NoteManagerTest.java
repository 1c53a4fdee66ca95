package com.norrobex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrobex.db.BookDao;
import com.norrobex.protocol.data.MiscInfo;
import com.norrobex.protocol.data.NoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Notes as the reader writes them (NoteManager over the app's database): overlapping notes merge,
 * the notes list finds each book by the row id it hands to the book's note page, and a deleted
 * note is gone from both.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteManagerTest {

	@Test
	public void notesAreMergedListedPerBookAndDeleted() {
		BookDao dao = BookDao.getInstance();
		long starRow = dao.addBook(1001, "星河旧梦", "", 6);
		dao.addBook(2001, "城南小馆", "", 6);
		NoteManager.reset();

		// Chapter 2 of book 1001 is open: two overlapping selections become one note, 10..24.
		NoteManager.loadChapter("1001", 2);
		NoteInfo first = new NoteInfo("1001");
		first.setNoteDetails(2, 0, 10, 19, 0, 0.2f, "ABCDEFGHIJ", 0);
		NoteManager.saveNote(first);
		NoteInfo second = new NoteInfo("1001");
		second.setNoteDetails(2, 0, 15, 24, 0, 0.2f, "FGHIJKLMNO", 0);
		NoteManager.saveNote(second);
		List<NoteInfo> starNotes = dao.getNotes("1001", -1);
		assertEquals(1, starNotes.size());
		assertEquals(10, starNotes.get(0).getBeginIndex());
		assertEquals(24, starNotes.get(0).getEndIndex());
		assertEquals("ABCDEFGHIJKLMNO", starNotes.get(0).getContent());

		// Then book 2001 is opened and noted; each book keeps its own notes.
		NoteManager.loadChapter("2001", 1);
		NoteInfo other = new NoteInfo("2001");
		other.setNoteDetails(1, 0, 0, 4, 0, 0.1f, "深夜开门", 0);
		NoteManager.saveNote(other);
		assertEquals(1, NoteManager.loadBookNotes("1001").size());
		assertEquals("ABCDEFGHIJKLMNO", NoteManager.loadBookNotes("1001").get(0).getContent());

		List<MiscInfo> books = dao.getNoteBooks();
		assertEquals(2, books.size());
		MiscInfo star = books.get(0).name.equals("星河旧梦") ? books.get(0) : books.get(1);
		assertEquals((int) starRow, star.index);
		assertEquals(1, star.flag);
		assertTrue(Long.parseLong(star.value) > 0);
		// The row id is what the list hands to the book's note page, which finds the notes by it.
		assertEquals(1, dao.getNotes(dao.getBook(star.index).bookId, -1).size());

		NoteManager.deleteNote(starNotes.get(0));
		assertEquals(0, dao.getNotes("1001", -1).size());
		books = dao.getNoteBooks();
		assertEquals(1, books.size());
		assertEquals("城南小馆", books.get(0).name);
	}
}
