package com.jb.autoread;

/**
 * Auto reading. The reader has no auto-read settings, so there is nothing to refresh when a book
 * opens.
 */
public class AutoReadManager {

	private static AutoReadManager instance;

	public static synchronized AutoReadManager getInstance() {
		if (instance == null) {
			instance = new AutoReadManager();
		}
		return instance;
	}

	/** Called each time a book opens; no setting of auto reading is kept. */
	public void refreshSettings() {
	}
}
