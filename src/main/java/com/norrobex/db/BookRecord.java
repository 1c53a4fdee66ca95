package com.norrobex.db;

import java.util.Date;

/**
 * One row of the app's book table: a book on the shelf, or one only opened (type 8).
 * <p>
 * type: 6 serial online book on the shelf, 7 online book, 8 opened but not on the shelf,
 * 9 finished online book, 16 and 18 hidden, 17 comic, 1 local file.
 */
public class BookRecord {
	/** Row id (the book's key in this database). */
	public int id;
	/** The server's book id for online books; the file path for local files. */
	public String bookId = "";
	public String name = "";
	/** Path of the book's file or folder; "" when there is none. */
	public String bookPath = "";
	/** File format of a local book. */
	public int format;
	public int type;
	/** The user (gg number) the record belongs to; "999" for books preset with the app. */
	public String userId = "";
	public Date updateTime = new Date(0);
	/** Reading position: chapter (server chapter id for online books). */
	public int pid;
	/** Reading position: index of the first word shown in the chapter. */
	public int offset;
	public int progress;
	/** Part of the book read, 0 to 1; -1 when unknown. */
	public float percent;
	/** Newest chapter (menu) id known for the book. */
	public int menuId;
	/** Position in a comic. */
	public int comicIndex;
}
