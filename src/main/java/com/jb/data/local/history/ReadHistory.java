package com.jb.data.local.history;

import android.content.Context;
import android.content.SharedPreferences;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * The chapter last read of each online book, with the time it was read, kept in the
 * application's preferences.
 */
public class ReadHistory {

	private static final String PREFS_NAME = "read_history";
	private static ReadHistory instance;

	private ReadHistory() {
	}

	public static synchronized ReadHistory getInstance() {
		if (instance == null) {
			instance = new ReadHistory();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		Context app = NorroBexApplicationLike.getAppContext();
		return app == null ? null : app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Notes that chapter of the book is being read now. */
	public void recordChapter(String bookId, int chapter) {
		SharedPreferences prefs = prefs();
		if (prefs == null || bookId == null || bookId.length() == 0) {
			return;
		}
		prefs.edit().putInt(bookId, chapter).putLong(bookId + "_time", System.currentTimeMillis())
				.commit();
	}
}
