package com.jb.data.shelf.local;

import com.norrobex.db.BookRecord;

import java.util.List;

/**
 * Told of the shelf's book records as the local database held them when the main screen opened;
 * nothing reads them back, so none are kept.
 */
public class ShelfCache {

	private static ShelfCache instance;

	public static synchronized ShelfCache getInstance() {
		if (instance == null) {
			instance = new ShelfCache();
		}
		return instance;
	}

	/** The records of the shelf; none are kept. */
	public void setBooks(List<BookRecord> records) {
	}
}
