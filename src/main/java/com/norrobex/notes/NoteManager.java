/*
 * Static cache and store of reading notes for one chapter of one book, together with the notes of
 * the chapters before and after it. loadChapter fills the cache for a book and chapter. saveNote
 * merges a new note with overlapping or adjacent notes of that cached book. The delete and update
 * methods change the cache when the note is in the cached chapter, and always change the database.
 * reset clears the cached chapter and book, so the cache is filled again by the next loadChapter.
 */
package com.norrobex.notes;

import com.norrobex.db.BookDao;
import com.norrobex.protocol.data.NoteInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 笔记管理
 * 
 */
public class NoteManager {

	private static int chapter = 0;
	private static String bookKey = "";
	/**
	 * This map holds the cached chapter's notes, keyed by begin index, so within one chapter a
	 * later note with the same begin index replaces an earlier one.
	 */
	private static SortedMap<Integer, NoteInfo> chapterNotes;
	private static List<NoteInfo> prevNotes = new ArrayList<NoteInfo>();
	private static List<NoteInfo> nextNotes = new ArrayList<NoteInfo>();

	/**
	 * This single list is returned by loadChapter and is cleared and refilled on each call, so
	 * callers must not keep it across calls.
	 */
	private static ArrayList<NoteInfo> cache = new ArrayList<NoteInfo>();

	public static void saveNote(NoteInfo newNote) {
		// Only notes of the book cached by loadChapter are stored. After reset, bookKey is empty,
		// so a note is saved only once loadChapter has run for its book.
		if (newNote.getBookId().equals(bookKey)) {
			mergeNote(newNote);
		}
	}

	public static void reset() {
		chapter = 0;
		bookKey = "";
		chapterNotes = null;
		cache.clear();		
	}

	private static void mergeNote(NoteInfo newNote) {
		List<NoteInfo> remove = new ArrayList<NoteInfo>();
		// When the note belongs to another chapter of the same book, that chapter and its
		// neighbours are loaded first, so merging compares the note against the right notes.
		if (chapter != newNote.getPId()) {
			remove.clear();
			chapter = newNote.getPId();
			chapterNotes = new TreeMap<Integer, NoteInfo>();
			List<NoteInfo> list = BookDao.getInstance().getNotes(bookKey,chapter);
			for (NoteInfo note : list) {
				chapterNotes.put(note.getBeginIndex(), note);
			}
			prevNotes = chapter > 0 ? BookDao.getInstance().getNotes(bookKey, chapter - 1) : new ArrayList<NoteInfo>();
			nextNotes = BookDao.getInstance().getNotes(bookKey, chapter + 1);
		}

		if (chapterNotes != null) {
			for (NoteInfo note : chapterNotes.values()) {
				// An existing note with exactly the same range is updated in place with the new
				// remark, colour and time, and the method returns without adding a note.
				if (note.getAbsoluteBeginIndex() == newNote.getAbsoluteBeginIndex() && note.getAbsoluteEndIndex() == newNote.getAbsoluteEndIndex()) {
					note.setChapterName(newNote.getChapterName());
					note.setColorType(newNote.getColorType());
					note.setCreateTime(new Date());
					chapterNotes.put(note.getBeginIndex(), note);
					BookDao.getInstance().updateNote(note);
					return;
				} else if (note.getAbsoluteBeginIndex() < newNote.getAbsoluteBeginIndex() && note.getAbsoluteEndIndex() > newNote.getAbsoluteEndIndex()) {
					chapterNotes.remove(note.getBeginIndex());
					BookDao.getInstance().deleteNote(note.getBookId(), note.getNoteType(), note.getPId(), note.getBeginIndex(), note.getEndIndex());
					break;
				} else if ((note.getAbsoluteBeginIndex() <= newNote.getAbsoluteEndIndex() && note.getAbsoluteBeginIndex() >= newNote.getAbsoluteBeginIndex())
						|| (note.getAbsoluteEndIndex() <= newNote.getAbsoluteEndIndex() && note.getAbsoluteEndIndex() >= newNote.getAbsoluteBeginIndex())) {
					remove.add(note);
				} else if (newNote.getAbsoluteEndIndex() == note.getAbsoluteBeginIndex() - 1 || newNote.getAbsoluteBeginIndex() == note.getAbsoluteEndIndex() + 1) {
					remove.add(note);
				}
			}
		}

		// Example: an existing note at 10..20 and a new note at 15..30 overlap. Because it is the
		// first note merged and begins earlier, its first 5 characters are put in front of the new
		// text and its begin index is taken over. If the last merged note ends after the new
		// range, its text after the overlap is appended and its end index is taken over. Non-empty
		// remarks are joined with ";". Each merged note is then deleted from both the map and the
		// database.
		for (int i = 0; i < remove.size(); i++) {
			NoteInfo note = remove.get(i);
			if (i == 0 && note.getAbsoluteBeginIndex() < newNote.getAbsoluteBeginIndex()) {
				newNote.setContent(note.getContent().substring(0, newNote.getAbsoluteBeginIndex() - note.getAbsoluteBeginIndex()) + newNote.getContent());
				newNote.setBeginIndex(note.getBeginIndex() + note.getCharIndexInChapter() - newNote.getCharIndexInChapter());
			}
			if (i == remove.size() - 1 && note.getAbsoluteEndIndex() > newNote.getAbsoluteEndIndex()) {
				String str = note.getContent().substring(newNote.getAbsoluteEndIndex() - note.getAbsoluteBeginIndex() + 1, note.getContent().length());
				newNote.setContent(newNote.getContent() + str);
				newNote.setEndIndex(note.getEndIndex() + note.getCharIndexInChapter() - newNote.getCharIndexInChapter());
			}

			if (note.getAbsoluteBeginIndex() == newNote.getAbsoluteBeginIndex() && note.getAbsoluteEndIndex() == newNote.getAbsoluteEndIndex()) {
				newNote.setChapterName(newNote.getChapterName());
			} else if (note.getChapterName() != null && note.getChapterName().length() > 0) {
				newNote.setChapterName(note.getChapterName() + ";" + newNote.getChapterName());
			}
			chapterNotes.remove(note.getBeginIndex());
			BookDao.getInstance().deleteNote(note.getBookId(), note.getNoteType(), note.getPId(), note.getBeginIndex(), note.getEndIndex());
		}
		// The merged note is always added as a new database row, after the old rows have been
		// deleted.
		chapterNotes.put(newNote.getBeginIndex(), newNote);
		BookDao.getInstance().addNote(newNote);
	}

	/**
	 * 按章节加载笔记(含前后章节)
	 */
	public static ArrayList<NoteInfo> loadChapter(String bookKey, int chapter) {
		//节点不同,或书不同则重新加载
		if (chapter != NoteManager.chapter || chapterNotes == null || NoteManager.bookKey != bookKey) {
			NoteManager.chapter = chapter;
			NoteManager.bookKey = bookKey;
			NoteManager.chapterNotes = new TreeMap<Integer, NoteInfo>();
			List<NoteInfo> notes = BookDao.getInstance().getNotes(bookKey, NoteManager.chapter);
			for (NoteInfo note : notes) {
				NoteManager.chapterNotes.put(note.getBeginIndex(), note);
			}
			// Chapter -1 would ask for the whole book's notes (a local file's chapters count from 0).
			prevNotes = chapter > 0 ? BookDao.getInstance().getNotes(bookKey, chapter - 1) : new ArrayList<NoteInfo>();
			nextNotes = BookDao.getInstance().getNotes(bookKey, chapter + 1);
		}
		// The result is ordered as the previous chapter's notes, then this chapter's notes sorted
		// by begin index, then the next chapter's notes.
		cache.clear();
		cache.addAll(prevNotes);
		for (NoteInfo note : chapterNotes.values()) {
			cache.add(note);
		}
		cache.addAll(nextNotes);
		return cache;
	}

	public static ArrayList<NoteInfo> loadBookNotes(String bookKey) {
		// Chapter -1 returns the whole book's notes. The result is cast to ArrayList, so the DAO
		// must return that type.
		return (ArrayList<NoteInfo>) BookDao.getInstance().getNotes(bookKey, -1);
	}

	/**
	 * 删除笔记
	 * 
	 * @param notes
	 */
	public static void deleteNotes(List<NoteInfo> notes) {
			// A note leaves the cache only if it belongs to the cached chapter of the cached book.
			// It is always deleted from the database.
			for (NoteInfo note : notes) {
				if (chapterNotes != null) {
					if (note.getPId() == NoteManager.chapter && note.getBookId().equals(bookKey)) {
						chapterNotes.remove(note.getBeginIndex());
					}
				}
				BookDao.getInstance().deleteNote(note.getBookId(),
						note.getNoteType(), note.getPId(),
						note.getBeginIndex(), note.getEndIndex());
		}
	}

	/**
	 * 删除笔记
	 * 
	 * @param note
	 */
	public static void deleteNote(NoteInfo note) {
			if (chapterNotes != null) {
				if (note.getPId() == NoteManager.chapter && note.getBookId().equals(bookKey)) {
					chapterNotes.remove(note.getBeginIndex());
				}
			}
			BookDao.getInstance().deleteNote(note.getBookId(), note.getNoteType(),
					note.getPId(), note.getBeginIndex(), note.getEndIndex());

	}

	/**
	 * 更新笔记
	 * 
	 * @param note
	 */
	public static void updateNote(NoteInfo note) {
		// Updating always stamps the current time. The cached entry is replaced only when the note
		// belongs to the cached book and chapter.
		note.setCreateTime(new Date());
		if (chapterNotes != null) {
			if (note.getPId() == NoteManager.chapter && note.getBookId().equals(bookKey)) {
				chapterNotes.put(note.getBeginIndex(), note);
			}
		}
		BookDao.getInstance().updateNote(note);
	}

}
