package com.jb.data.shelf.local;

import com.norrobex.db.BookRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shelf's book records as the local database held them when the main screen opened, before a
 * sync with the server has run.
 */
public class ShelfCache {

	private static ShelfCache instance;

	private List<BookRecord> books = Collections.emptyList();

	public static synchronized ShelfCache getInstance() {
		if (instance == null) {
			instance = new ShelfCache();
		}
		return instance;
	}

	/** Keeps a copy of the records (null keeps none). */
	public synchronized void setBooks(List<BookRecord> records) {
		books = records == null ? Collections.<BookRecord>emptyList()
				: Collections.unmodifiableList(new ArrayList<BookRecord>(records));
	}
}
