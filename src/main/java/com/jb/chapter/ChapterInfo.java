package com.jb.chapter;

/**
 * One row of ChapterDbHelper's chapter table: a chapter of a book to download, with its state
 * (ChapterDbHelper.STATE_PREPARED pending, STATE_COMPLETE done).
 */
public class ChapterInfo {
	private int bookId;
	private int chapterId;
	private int state;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setState(int state) {
		this.state = state;
	}
}
