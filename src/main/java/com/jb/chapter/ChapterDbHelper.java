/*
 * Keeps chapter download progress in a SQLite database with a book table (name, count of newly
 * downloaded chapters, state) and a chapter table keyed by the pair (bookid, chapterid) with its
 * own state. The constructor opens the writable database and caches it. Every public method then
 * runs under one private monitor, so calls on one helper never interleave. Chapter rows are
 * written with REPLACE, so saving a pair again overwrites it with state 0. Pending rows (state 0)
 * are read back one at a time in ascending chapterid order. Book reads return -1 or "" when no row
 * exists.
 */
package com.jb.chapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class ChapterDbHelper extends SQLiteOpenHelper {
	/**
	 * Monitor object only; it belongs to this instance, so two helper instances do not exclude
	 * each other.
	 */
	private byte[] lock = new byte[]{};
	private static final String DATABASE_NAME = "chapter.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CHAPTER="chapter";
	private static final String TABLE_BOOK="book";
	/**
	 * Set once by the constructor; clearAll, getPendingChapter and the transaction calls read the
	 * field directly instead of going through getDatabase.
	 */
	private SQLiteDatabase database = null;

	public ChapterDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here runs onCreate on the first launch, so the tables exist before any other
        // method runs.
        getDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes REPLACE on an existing (bookid, chapterid) pair delete
        // the old row, and its state falls back to the default 0.
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CHAPTER).append("(");
        sql.append("bookid INTEGER, ");
        sql.append("chapterid INTEGER, ");
        sql.append("state INTEGER  DEFAULT 0,");
        sql.append("  primary key (bookid,chapterid) );");
        db.execSQL(sql.toString());

        sql.setLength(0);//清空
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_BOOK).append("(");
        sql.append("bookid INTEGER  PRIMARY KEY, ");
        sql.append("bookname TEXT  DEFAULT '', ");
        sql.append("downloadcount INTEGER DEFAULT 0, ");
        sql.append("state INTEGER  DEFAULT 0)");
        db.execSQL(sql.toString());
	}

	private SQLiteDatabase getDatabase() {
		if (database == null)
			database = this.getWritableDatabase();

		return database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	public void clearAll() {
		synchronized (lock) {
			database.delete(TABLE_BOOK, "", null);
			database.delete(TABLE_CHAPTER, "", null);
		}
	}

	public void saveBook(int bookId, String bookName) {
		synchronized (lock) {
			// REPLACE deletes any existing row for the book, so downloadcount and state revert to
			// their defaults (0, i.e. STATE_PREPARED) as well as storing the name.
			SQLiteStatement state = getDatabase().compileStatement(
					"replace into " + TABLE_BOOK
							+ " ( bookid,bookname) VALUES ( ?,? ) ");
			try {
				state.bindLong(1, bookId);
				state.bindString(2, bookName);
				state.executeInsert();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				state.close();
			}
		}
	}

	/**
	 * -1 is what getBookState returns when the book has no row; 0 is the column default and marks
	 * a chapter as pending; 1 marks it done.
	 */
	public static final int STATE_INVALID = -1;
	public static final int STATE_PREPARED = 0;
	public static final int STATE_COMPLETE = 1;

	/**
	 * Only changes an existing row; with no row for bookId nothing happens. Moving back to
	 * STATE_PREPARED also zeroes downloadcount, so a renewed download counts from 0.
	 */
	public void updateBookState(int bookId, int state) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("state", state);

			if (state == STATE_PREPARED) {
				values.put("downloadcount", 0);
			}

			String where = "bookid=?";
			String[] buffer = new String[] { String.valueOf(bookId) };
			getDatabase().update(TABLE_BOOK, values, where, buffer);
		}
	}

	/**
	 * bookid is the primary key, so at most one row comes back; without one the result stays -1,
	 * which equals STATE_INVALID.
	 */
	public int getBookState(int bookId) {
		int result = -1;

		synchronized (lock) {
			Cursor cursor = getDatabase().query(true, TABLE_BOOK,
					new String[] { "state" }, "bookid=?",
					new String[] { String.valueOf(bookId) }, null, null, null,
					null);

			while (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("state"));
			}

			cursor.close();
		}

		return result;
	}

	public String getBookName(int bookId) {
		String result = "";

		synchronized (lock) {
			Cursor cursor = getDatabase().query(true, TABLE_BOOK,
					new String[] { "bookname" }, "bookid=?",
					new String[] { String.valueOf(bookId) }, null, null, null,
					null);

			while (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("bookname"));
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Like updateBookState, a missing book row makes this a no-op.
	 */
	public void updateDownloadCount(int bookId, int downloadcount) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("downloadcount", downloadcount);

			String where = "bookid=?";
			String[] buffer = new String[] { String.valueOf(bookId) };
			getDatabase().update(TABLE_BOOK, values, where, buffer);
		}
	}

	public int getDownloadCount(int bookId) {
		int result = -1;

		synchronized (lock) {
			Cursor cursor = getDatabase().query(true, TABLE_BOOK,
					new String[] { "downloadcount" }, "bookid=?",
					new String[] { String.valueOf(bookId) }, null, null, null,
					null);

			while (cursor.moveToNext()) {
				result = cursor
						.getInt(cursor.getColumnIndex("downloadcount"));
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Inserts only the ids, so each pair gets state 0 (pending), including pairs that were already
	 * complete. All rows share one transaction: an exception before setTransactionSuccessful rolls
	 * back the whole list and is only printed.
	 */
	public void saveChapters(List<ChapterInfo> chapters) {
		synchronized (lock) {
			SQLiteStatement state = getDatabase().compileStatement(
					"replace into " + TABLE_CHAPTER
							+ " ( bookid , chapterid) VALUES ( ?,?) ");
			try {
				database.beginTransaction();
				for (int i = 0; i < chapters.size(); i++) {
					state.clearBindings();
					state.bindLong(1, chapters.get(i).getBookId());
					state.bindLong(2, chapters.get(i).getChapterId());
					state.executeInsert();
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				state.close();
			}
		}
	}

	/**
	 * Binds state 0 explicitly; each listed pair becomes pending whether it is new or previously
	 * complete. It uses the same all-or-nothing transaction.
	 */
	public void saveNewChapters(List<ChapterInfo> chapters) {
		synchronized (lock) {
			SQLiteStatement state = getDatabase()
					.compileStatement(
							"replace into "
									+ TABLE_CHAPTER
									+ " ( bookid , chapterid , state) VALUES ( ?,?,?) ");
			try {
				database.beginTransaction();
				for (int i = 0; i < chapters.size(); i++) {
					state.clearBindings();
					state.bindLong(1, chapters.get(i).getBookId());
					state.bindLong(2, chapters.get(i).getChapterId());
					state.bindLong(3, 0);
					state.executeInsert();
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				state.close();
			}
		}
	}

	public void updateChapterState(int bookId, int chapterId, int state) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("state", state);

			String where = "bookid=? and chapterid=?";
			String[] buffer = new String[] { String.valueOf(bookId),
					String.valueOf(chapterId) };
			getDatabase().update(TABLE_CHAPTER, values, where, buffer);
		}
	}

	/**
	 * Returns the lowest pending chapter of this book above chapterId, or null. Example: pending
	 * chapters 3, 5 and 8 with chapterId 3 give 5. Pending chapters below chapterId are not
	 * considered.
	 */
	public ChapterInfo getNextChapter(int bookId, int chapterId) {
		ChapterInfo result = null;

		synchronized (lock) {
			Cursor cursor = getDatabase().query(TABLE_CHAPTER,
					new String[] { "bookid", "chapterid" },
					"bookid=? and chapterid>? and state=?",
					new String[] { String.valueOf(bookId),
							String.valueOf(chapterId), String.valueOf(0) },
					null, null, "chapterid asc", "1");

			while (cursor.moveToNext()) {
				result = new ChapterInfo();
				result.setBookId(cursor.getInt(cursor.getColumnIndex("bookid")));
				result.setChapterId(cursor.getInt(cursor
						.getColumnIndex("chapterid")));
				// The query already filters on state 0, so the state is set rather than read.
				result.setState(0);
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Searches all books and orders only by chapterid. Example: book 7 chapter 2 and book 9
	 * chapter 1 pending give book 9 chapter 1. Among equal chapterids the book picked is up to
	 * SQLite.
	 */
	public ChapterInfo getPendingChapter() {
		ChapterInfo result = null;

		synchronized (lock) {
			Cursor cursor = database.query(TABLE_CHAPTER,
					new String[] { "bookid", "chapterid" }, "state=? ",
					new String[] { String.valueOf(0) }, null, null,
					"chapterid asc", "1");

			while (cursor.moveToNext()) {
				result = new ChapterInfo();
				result.setBookId(cursor.getInt(cursor.getColumnIndex("bookid")));
				result.setChapterId(cursor.getInt(cursor
						.getColumnIndex("chapterid")));
				result.setState(0);
			}

			cursor.close();
		}

		return result;
	}
}
