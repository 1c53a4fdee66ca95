package com.norrobex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrobex.AppConfig;
import com.norrobex.protocol.data.MiscInfo;
import com.norrobex.protocol.data.NoteInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.business.push.PopupWindowInfo;
import jb.activity.mbook.pop_dialog.MultiPurposeDialogInfo;

/**
 * The app's SQLite store: the books of the shelf and of the reading history, reading notes,
 * the read marks of red dots, the server's push pop-ups and the in-app pop-up dialogs.
 */
public class BookDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "norrobex_books.db";
	private static final int DB_VERSION = 1;

	private static final String T_BOOKS = "books";
	private static final String T_NOTES = "notes";
	private static final String T_READ_MARKS = "read_marks";
	private static final String T_POPUPS = "popups";
	private static final String T_POP_DIALOGS = "pop_dialogs";

	/** Record types kept off the shelf: opened only, and the two hidden ones. */
	private static final String SHELF_TYPES = "type NOT IN (8, 16, 18)";

	/** User id of the books preset with the app (singles.txt). */
	private static final String PRESET_USER = "999";

	private static BookDao instance;

	private final Context context;

	private BookDao(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** The store of the running application (a new application gets a new store). */
	public static synchronized BookDao getInstance() {
		Context app = NorroBexApplicationLike.getAppContext();
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.close();
			}
			instance = new BookDao(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_BOOKS + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "book_id TEXT NOT NULL, "
				+ "name TEXT, "
				+ "author TEXT, "
				+ "cover TEXT, "
				+ "book_path TEXT, "
				+ "format INTEGER DEFAULT 0, "
				+ "type INTEGER DEFAULT 0, "
				+ "book_type INTEGER DEFAULT 0, "
				+ "user_id TEXT, "
				+ "update_time INTEGER DEFAULT 0, "
				+ "pid INTEGER DEFAULT 0, "
				+ "read_offset INTEGER DEFAULT 0, "
				+ "progress INTEGER DEFAULT 0, "
				+ "percent REAL DEFAULT 0, "
				+ "menu_id INTEGER DEFAULT 0, "
				+ "comic_index INTEGER DEFAULT 0)");
		db.execSQL("CREATE INDEX books_book_id ON " + T_BOOKS + " (book_id)");
		db.execSQL("CREATE TABLE " + T_NOTES + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "book_id TEXT NOT NULL, "
				+ "p_id INTEGER, "
				+ "seg_id INTEGER, "
				+ "begin_index INTEGER, "
				+ "end_index INTEGER, "
				+ "content TEXT, "
				+ "color_type INTEGER, "
				+ "create_time INTEGER, "
				+ "chapter_name TEXT, "
				+ "char_index INTEGER, "
				+ "percent REAL, "
				+ "note_type INTEGER)");
		db.execSQL("CREATE INDEX notes_book_id ON " + T_NOTES + " (book_id, p_id)");
		db.execSQL("CREATE TABLE " + T_READ_MARKS + " (url TEXT PRIMARY KEY, read_time INTEGER)");
		db.execSQL("CREATE TABLE " + T_POPUPS + " ("
				+ "popup_id INTEGER PRIMARY KEY, "
				+ "state INTEGER DEFAULT 0, "
				+ "type INTEGER, "
				+ "left_text TEXT, "
				+ "left_action TEXT, "
				+ "right_text TEXT, "
				+ "right_action TEXT, "
				+ "image_src TEXT, "
				+ "image_action TEXT)");
		db.execSQL("CREATE TABLE " + T_POP_DIALOGS + " ("
				+ "pop_id INTEGER NOT NULL, "
				+ "gg_num TEXT NOT NULL, "
				+ "type INTEGER, "
				+ "show_count INTEGER DEFAULT 0, "
				+ "limit_count INTEGER DEFAULT 0, "
				+ "insert_date TEXT, "
				+ "no_longer_display INTEGER DEFAULT 0, "
				+ "left_action TEXT, "
				+ "left_text TEXT, "
				+ "right_action TEXT, "
				+ "right_text TEXT, "
				+ "image_src TEXT, "
				+ "image_action TEXT, "
				+ "expire_time TEXT, "
				+ "PRIMARY KEY (pop_id, gg_num))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the first schema; later versions add their steps here.
	}

	/** Opens the database, creating it on first use; false when it cannot be opened. */
	boolean checkDatabase() {
		try {
			return getWritableDatabase().isOpen();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
	}

	// ================================================================ books

	/** The books of the shelf, most recently updated first. */
	public List<BookRecord> getRecentBooks() {
		return queryBooks(SHELF_TYPES, null, "update_time DESC, _id DESC");
	}

	/** Every record, in the order they were added. */
	public List<BookRecord> getAll() {
		return queryBooks(null, null, "_id");
	}

	/** The record with this row id, or null. */
	public BookRecord getBook(long id) {
		List<BookRecord> list = queryBooks("_id = ?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The record of this server book id, or null. */
	public BookRecord findBook(int bookId) {
		return findByBookId(String.valueOf(bookId));
	}

	/** A record (not yet stored) for a local book file. */
	public BookRecord createRecord(String name, String path, int format) {
		BookRecord record = new BookRecord();
		record.bookId = path;
		record.bookPath = path;
		record.name = name;
		record.format = format;
		record.type = 1;
		record.userId = AppConfig.getUserId();
		record.updateTime = new Date();
		// Never opened yet.
		record.percent = -1f;
		return record;
	}

	/**
	 * Stores the record and returns its row id. A record whose book id (server id or file path) is
	 * already stored replaces that row's values and keeps its row id, so a book is stored once.
	 */
	public long insert(BookRecord record) {
		ContentValues values = toValues(record);
		SQLiteDatabase db = getWritableDatabase();
		BookRecord old = findByBookId(record.bookId);
		if (old != null) {
			db.update(T_BOOKS, values, "_id = ?", new String[] { String.valueOf(old.id) });
			return old.id;
		}
		return db.insert(T_BOOKS, null, values);
	}

	/** Adds a record of the given type for a server book and returns its row id. */
	public long addBook(int bookId, String name, String bookPath, int type) {
		ContentValues values = new ContentValues();
		values.put("book_id", String.valueOf(bookId));
		values.put("name", name == null ? "" : name);
		values.put("book_path", bookPath == null ? "" : bookPath);
		values.put("type", type);
		values.put("user_id", AppConfig.getUserId());
		values.put("update_time", System.currentTimeMillis());
		return getWritableDatabase().insert(T_BOOKS, null, values);
	}

	/** Adds a book of the user's server shelf, left at chapter pid and character offset, and returns its row id. */
	public long addBook(int bookId, int type, String name, String author, String cover, Date updateTime, int pid, int offset) {
		ContentValues values = new ContentValues();
		values.put("book_id", String.valueOf(bookId));
		values.put("type", type);
		values.put("name", name == null ? "" : name);
		values.put("author", author);
		values.put("cover", cover);
		values.put("update_time", updateTime == null ? 0L : updateTime.getTime());
		values.put("pid", pid);
		values.put("read_offset", offset);
		values.put("user_id", AppConfig.getUserId());
		return getWritableDatabase().insert(T_BOOKS, null, values);
	}

	/**
	 * Adds a book preset with the app (singles.txt) unless it is stored already. Preset books
	 * belong to user "999", which the shelf shows to every user.
	 */
	public void addSingleBook(int bookId, String name, String imgId, int type) {
		if (findBook(bookId) != null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("book_id", String.valueOf(bookId));
		values.put("name", name == null ? "" : name);
		values.put("cover", imgId);
		values.put("type", type);
		values.put("user_id", PRESET_USER);
		values.put("update_time", System.currentTimeMillis());
		getWritableDatabase().insert(T_BOOKS, null, values);
	}

	/** Sets the name of the book, which is stored as the given type. */
	public void updateName(String bookId, String name, int type) {
		ContentValues values = new ContentValues();
		values.put("name", name == null ? "" : name);
		values.put("type", type);
		updateByBookId(values, bookId);
	}

	/** Sets the details the server sent for a book of the user's shelf, stored as the given type. */
	public void updateBook(String name, int bookId, int type, String author, String cover, Date updateTime) {
		ContentValues values = new ContentValues();
		values.put("name", name == null ? "" : name);
		values.put("type", type);
		values.put("author", author);
		values.put("cover", cover);
		values.put("update_time", updateTime == null ? 0L : updateTime.getTime());
		updateByBookId(values, String.valueOf(bookId));
	}

	/** Sets the newest chapter id known for the book, which is stored as the given type. */
	public void updateMenuId(String bookId, int menuId, int type) {
		ContentValues values = new ContentValues();
		values.put("menu_id", menuId);
		values.put("type", type);
		updateByBookId(values, bookId);
	}

	/** Sets the cover of the book's record of the given type (other records are left alone). */
	public void updateCover(String bookId, String cover, int type) {
		ContentValues values = new ContentValues();
		values.put("cover", cover);
		getWritableDatabase().update(T_BOOKS, values, "book_id = ? AND type = ?",
				new String[] { bookId, String.valueOf(type) });
	}

	/** The cover (image id or url) stored for the record with this row id; "" when none. */
	public String getCover(long id) {
		Cursor c = getReadableDatabase().query(T_BOOKS, new String[] { "cover" }, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			return c.moveToFirst() ? text(c, "cover") : "";
		} finally {
			c.close();
		}
	}

	/**
	 * Saves where the reader left the book: the chapter (pid), the place in it (offset) and the
	 * share of the book read (percent, a fraction: 0.5 is half); the book counts as just read.
	 */
	public void savePosition(String bookId, int pid, int offset, float percent) {
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("read_offset", offset);
		values.put("percent", percent);
		values.put("update_time", System.currentTimeMillis());
		updateByBookId(values, bookId);
	}

	/** Sets the record type (6 puts the book on the shelf). */
	public void updateState(String bookId, int type) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		updateByBookId(values, bookId);
	}

	/**
	 * Takes the record off the shelf. An online book stays known as opened (type 8), which keeps
	 * its reading position; a local file's record is removed.
	 */
	public void removeShelfFlag(int id) {
		BookRecord record = getBook(id);
		if (record == null) {
			return;
		}
		String[] args = new String[] { String.valueOf(id) };
		if (isOnlineType(record.type)) {
			ContentValues values = new ContentValues();
			values.put("type", 8);
			getWritableDatabase().update(T_BOOKS, values, "_id = ?", args);
		} else {
			getWritableDatabase().delete(T_BOOKS, "_id = ?", args);
		}
	}

	/** The number of read marks stored for the url (0 or 1). */
	public int findRecord(String url) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + T_READ_MARKS + " WHERE url = ?",
				new String[] { url == null ? "" : url });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static boolean isOnlineType(int type) {
		return type == 6 || type == 7 || type == 8 || type == 9 || type == 17;
	}

	private BookRecord findByBookId(String bookId) {
		List<BookRecord> list = queryBooks("book_id = ?", new String[] { bookId == null ? "" : bookId }, "_id");
		return list.isEmpty() ? null : list.get(0);
	}

	private void updateByBookId(ContentValues values, String bookId) {
		getWritableDatabase().update(T_BOOKS, values, "book_id = ?", new String[] { bookId == null ? "" : bookId });
	}

	private List<BookRecord> queryBooks(String selection, String[] args, String orderBy) {
		List<BookRecord> list = new ArrayList<BookRecord>();
		Cursor c = getReadableDatabase().query(T_BOOKS, null, selection, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				list.add(toRecord(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static BookRecord toRecord(Cursor c) {
		BookRecord r = new BookRecord();
		r.id = c.getInt(c.getColumnIndexOrThrow("_id"));
		r.bookId = text(c, "book_id");
		r.name = text(c, "name");
		r.bookPath = text(c, "book_path");
		r.format = c.getInt(c.getColumnIndexOrThrow("format"));
		r.type = c.getInt(c.getColumnIndexOrThrow("type"));
		r.userId = text(c, "user_id");
		r.updateTime = new Date(c.getLong(c.getColumnIndexOrThrow("update_time")));
		r.pid = c.getInt(c.getColumnIndexOrThrow("pid"));
		r.offset = c.getInt(c.getColumnIndexOrThrow("read_offset"));
		r.progress = c.getInt(c.getColumnIndexOrThrow("progress"));
		r.percent = c.getFloat(c.getColumnIndexOrThrow("percent"));
		r.menuId = c.getInt(c.getColumnIndexOrThrow("menu_id"));
		r.comicIndex = c.getInt(c.getColumnIndexOrThrow("comic_index"));
		return r;
	}

	private static ContentValues toValues(BookRecord r) {
		ContentValues values = new ContentValues();
		values.put("book_id", r.bookId == null ? "" : r.bookId);
		values.put("name", r.name == null ? "" : r.name);
		values.put("book_path", r.bookPath == null ? "" : r.bookPath);
		values.put("format", r.format);
		values.put("type", r.type);
		values.put("user_id", r.userId == null ? "" : r.userId);
		values.put("update_time", r.updateTime == null ? 0L : r.updateTime.getTime());
		values.put("pid", r.pid);
		values.put("read_offset", r.offset);
		values.put("progress", r.progress);
		values.put("percent", r.percent);
		values.put("menu_id", r.menuId);
		values.put("comic_index", r.comicIndex);
		return values;
	}

	private static String text(Cursor c, String column) {
		String s = c.getString(c.getColumnIndexOrThrow(column));
		return s == null ? "" : s;
	}

	// ================================================================ notes

	/**
	 * The notes of a book (its book id as the notes carry it), in reading order; chapter -1 gives
	 * all chapters, another value that chapter's notes only.
	 */
	public List<NoteInfo> getNotes(String bookId, int chapter) {
		String selection = "book_id = ?";
		String[] args = new String[] { bookId == null ? "" : bookId };
		if (chapter != -1) {
			selection += " AND p_id = ?";
			args = new String[] { args[0], String.valueOf(chapter) };
		}
		ArrayList<NoteInfo> list = new ArrayList<NoteInfo>();
		Cursor c = getReadableDatabase().query(T_NOTES, null, selection, args, null, null,
				"p_id, begin_index, _id");
		try {
			while (c.moveToNext()) {
				list.add(toNote(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Stores a new note; the note gets its row id. */
	public void addNote(NoteInfo note) {
		if (note.getCreateTime() == null) {
			note.setCreateTime(new Date());
		}
		ContentValues values = noteValues(note);
		values.put("book_id", note.getBookId() == null ? "" : note.getBookId());
		values.put("p_id", note.getPId());
		values.put("begin_index", note.getBeginIndex());
		values.put("end_index", note.getEndIndex());
		values.put("note_type", note.getNoteType());
		long id = getWritableDatabase().insert(T_NOTES, null, values);
		if (id != -1) {
			note.setNoteId((int) id);
		}
	}

	/** Writes a note's text, colour, time and place back; the note is found by its range. */
	public void updateNote(NoteInfo note) {
		getWritableDatabase().update(T_NOTES, noteValues(note), NOTE_RANGE, noteRange(note.getBookId(),
				note.getNoteType(), note.getPId(), note.getBeginIndex(), note.getEndIndex()));
	}

	public void deleteNote(String bookId, int noteType, int pId, int beginIndex, int endIndex) {
		getWritableDatabase().delete(T_NOTES, NOTE_RANGE, noteRange(bookId, noteType, pId, beginIndex, endIndex));
	}

	public void deleteAllNotes(String bookId) {
		getWritableDatabase().delete(T_NOTES, "book_id = ?", new String[] { bookId == null ? "" : bookId });
	}

	/**
	 * The stored books that have notes, the one noted last first. Each MiscInfo holds: index the
	 * book's row id, name its name, desc its author, path its cover, flag its number of notes and
	 * value the time of its newest note (milliseconds, as text).
	 */
	public List<MiscInfo> getNoteBooks() {
		List<MiscInfo> list = new ArrayList<MiscInfo>();
		Cursor c = getReadableDatabase().rawQuery("SELECT b._id, b.name, b.author, b.cover, n.cnt, n.last"
				+ " FROM (SELECT book_id, COUNT(*) AS cnt, MAX(create_time) AS last FROM " + T_NOTES
				+ " GROUP BY book_id) n JOIN " + T_BOOKS + " b ON b._id = (SELECT MIN(_id) FROM " + T_BOOKS
				+ " WHERE book_id = n.book_id) ORDER BY n.last DESC", null);
		try {
			while (c.moveToNext()) {
				MiscInfo info = new MiscInfo();
				info.index = c.getInt(0);
				info.name = c.isNull(1) ? "" : c.getString(1);
				info.desc = c.isNull(2) ? "" : c.getString(2);
				info.path = c.isNull(3) ? "" : c.getString(3);
				info.flag = c.getInt(4);
				info.value = String.valueOf(c.getLong(5));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static final String NOTE_RANGE = "book_id = ? AND note_type = ? AND p_id = ? AND begin_index = ? AND end_index = ?";

	private static String[] noteRange(String bookId, int noteType, int pId, int beginIndex, int endIndex) {
		return new String[] { bookId == null ? "" : bookId, String.valueOf(noteType), String.valueOf(pId),
				String.valueOf(beginIndex), String.valueOf(endIndex) };
	}

	private static ContentValues noteValues(NoteInfo note) {
		ContentValues values = new ContentValues();
		values.put("seg_id", note.getSegId());
		values.put("content", note.getContent());
		values.put("color_type", note.getColorType());
		values.put("create_time", note.getCreateTime() == null ? System.currentTimeMillis() : note.getCreateTime().getTime());
		values.put("chapter_name", note.getChapterName());
		values.put("char_index", note.getCharIndexInChapter());
		values.put("percent", note.getPercent());
		return values;
	}

	private static NoteInfo toNote(Cursor c) {
		NoteInfo note = new NoteInfo(c.getString(c.getColumnIndexOrThrow("book_id")));
		note.setNoteId(c.getInt(c.getColumnIndexOrThrow("_id")));
		note.setPId(c.getInt(c.getColumnIndexOrThrow("p_id")));
		note.setSegId(c.getInt(c.getColumnIndexOrThrow("seg_id")));
		note.setBeginIndex(c.getInt(c.getColumnIndexOrThrow("begin_index")));
		note.setEndIndex(c.getInt(c.getColumnIndexOrThrow("end_index")));
		String content = c.getString(c.getColumnIndexOrThrow("content"));
		note.setContent(content == null ? "" : content);
		note.setColorType(c.getInt(c.getColumnIndexOrThrow("color_type")));
		note.setCreateTime(new Date(c.getLong(c.getColumnIndexOrThrow("create_time"))));
		String chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
		note.setChapterName(chapterName == null ? "" : chapterName);
		note.setCharIndexInChapter(c.getInt(c.getColumnIndexOrThrow("char_index")));
		note.setPercent(c.getFloat(c.getColumnIndexOrThrow("percent")));
		note.setNoteType(c.getInt(c.getColumnIndexOrThrow("note_type")));
		return note;
	}

	// ================================================================ push pop-ups

	/**
	 * Stores the pop-ups the server sent; one already stored keeps its row (and its shown state).
	 * Returns the number of new pop-ups.
	 */
	public long insertPopups(List<PopupWindowInfo> popups) {
		long count = 0;
		SQLiteDatabase db = getWritableDatabase();
		for (PopupWindowInfo p : popups) {
			ContentValues values = new ContentValues();
			values.put("popup_id", p.getPopupId());
			values.put("state", p.getState());
			values.put("type", p.getType());
			values.put("left_text", p.getLeftButtonText());
			values.put("left_action", p.getLeftButtonAction());
			values.put("right_text", p.getRightButtonText());
			values.put("right_action", p.getRightButtonAction());
			values.put("image_src", p.getImageSrc());
			values.put("image_action", p.getImageAction());
			if (db.insertWithOnConflict(T_POPUPS, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
				count++;
			}
		}
		return count;
	}

	/** The pop-ups not shown yet, in the order they came. */
	public List<PopupWindowInfo> getPopupList() {
		List<PopupWindowInfo> list = new ArrayList<PopupWindowInfo>();
		Cursor c = getReadableDatabase().query(T_POPUPS, null, "state = ?", new String[] { "0" }, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				PopupWindowInfo p = new PopupWindowInfo();
				p.setPopupId(c.getInt(c.getColumnIndexOrThrow("popup_id")));
				p.setState(c.getInt(c.getColumnIndexOrThrow("state")));
				p.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				p.setLeftButtonText(c.getString(c.getColumnIndexOrThrow("left_text")));
				p.setLeftButtonAction(c.getString(c.getColumnIndexOrThrow("left_action")));
				p.setRightButtonText(c.getString(c.getColumnIndexOrThrow("right_text")));
				p.setRightButtonAction(c.getString(c.getColumnIndexOrThrow("right_action")));
				p.setImageSrc(c.getString(c.getColumnIndexOrThrow("image_src")));
				p.setImageAction(c.getString(c.getColumnIndexOrThrow("image_action")));
				list.add(p);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Writes the pop-up's state (1: shown). */
	public void updatePopup(PopupWindowInfo popup) {
		ContentValues values = new ContentValues();
		values.put("state", popup.getState());
		getWritableDatabase().update(T_POPUPS, values, "popup_id = ?", new String[] { String.valueOf(popup.getPopupId()) });
	}

	// ================================================================ in-app pop-up dialogs

	/**
	 * Stores the dialogs the server sent for a user (their ggNum). A dialog already stored for that
	 * user takes the server's new texts, images and limits but keeps its show count, its
	 * "no longer display" mark and its insert date. Returns the number of new dialogs.
	 */
	public long insertPopDialogs(List<MultiPurposeDialogInfo> dialogs) {
		long count = 0;
		SQLiteDatabase db = getWritableDatabase();
		for (MultiPurposeDialogInfo info : dialogs) {
			ContentValues values = new ContentValues();
			values.put("type", info.getType());
			values.put("limit_count", info.getLimitCount());
			values.put("left_action", info.getLeftButtonAction());
			values.put("left_text", info.getLeftButtonText());
			values.put("right_action", info.getRightButtonAction());
			values.put("right_text", info.getRightButtonText());
			values.put("image_src", info.getImageSrc());
			values.put("image_action", info.getImageAction());
			values.put("expire_time", info.getExpireTime());
			String[] key = new String[] { String.valueOf(info.getPopUpWinId()), info.getGgNum() == null ? "" : info.getGgNum() };
			if (db.update(T_POP_DIALOGS, values, "pop_id = ? AND gg_num = ?", key) == 0) {
				values.put("pop_id", info.getPopUpWinId());
				values.put("gg_num", key[1]);
				values.put("show_count", info.getShowCount());
				values.put("insert_date", info.getInsertDate());
				values.put("no_longer_display", info.getNoLongerDisplay());
				if (db.insert(T_POP_DIALOGS, null, values) != -1) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The user's dialogs that may still show: not marked "no longer display", shown fewer times
	 * than their limit (a limit of 0 or less sets none) and not expired.
	 */
	public List<MultiPurposeDialogInfo> queryPopDialogs(String ggNum) {
		List<MultiPurposeDialogInfo> list = new ArrayList<MultiPurposeDialogInfo>();
		long now = System.currentTimeMillis();
		Cursor c = getReadableDatabase().query(T_POP_DIALOGS, null,
				"gg_num = ? AND no_longer_display = 0 AND (limit_count <= 0 OR show_count < limit_count)",
				new String[] { ggNum == null ? "" : ggNum }, null, null, "insert_date, pop_id");
		try {
			while (c.moveToNext()) {
				MultiPurposeDialogInfo info = new MultiPurposeDialogInfo();
				info.setPopUpWinId(c.getInt(c.getColumnIndexOrThrow("pop_id")));
				info.setGgNum(c.getString(c.getColumnIndexOrThrow("gg_num")));
				info.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				info.setShowCount(c.getInt(c.getColumnIndexOrThrow("show_count")));
				info.setLimitCount(c.getInt(c.getColumnIndexOrThrow("limit_count")));
				info.setInsertDate(c.getString(c.getColumnIndexOrThrow("insert_date")));
				info.setNoLongerDisplay(c.getInt(c.getColumnIndexOrThrow("no_longer_display")));
				info.setLeftButtonAction(c.getString(c.getColumnIndexOrThrow("left_action")));
				info.setLeftButtonText(c.getString(c.getColumnIndexOrThrow("left_text")));
				info.setRightButtonAction(c.getString(c.getColumnIndexOrThrow("right_action")));
				info.setRightButtonText(c.getString(c.getColumnIndexOrThrow("right_text")));
				info.setImageSrc(c.getString(c.getColumnIndexOrThrow("image_src")));
				info.setImageAction(c.getString(c.getColumnIndexOrThrow("image_action")));
				info.setExpireTime(c.getString(c.getColumnIndexOrThrow("expire_time")));
				long expire = parseTime(info.getExpireTime());
				if (expire < 0 || expire > now) {
					list.add(info);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Writes the dialog's show count and its "no longer display" mark. */
	public void updatePopDialog(MultiPurposeDialogInfo info) {
		ContentValues values = new ContentValues();
		values.put("show_count", info.getShowCount());
		values.put("no_longer_display", info.getNoLongerDisplay());
		getWritableDatabase().update(T_POP_DIALOGS, values, "pop_id = ? AND gg_num = ?",
				new String[] { String.valueOf(info.getPopUpWinId()), info.getGgNum() == null ? "" : info.getGgNum() });
	}

	/**
	 * A time the server sends: milliseconds, or a date "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd".
	 * -1 when empty or not readable (then nothing expires).
	 */
	private static long parseTime(String time) {
		if (time == null || time.trim().length() == 0) {
			return -1;
		}
		String t = time.trim();
		try {
			return Long.parseLong(t);
		} catch (NumberFormatException e) {
			// not milliseconds: try the date forms
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(t).getTime();
			} catch (ParseException e) {
				// next form
			}
		}
		return -1;
	}
}
