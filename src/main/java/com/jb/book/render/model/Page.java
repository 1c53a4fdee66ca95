package com.jb.book.render.model;

/**
 * One page of a book, or the whole of a chapter before it is cut into pages: which book (its key
 * and type), which chapter, which page of that chapter, and what it shows.
 * <p>
 * contentType 1 is text (content a String), 5 a chapter shown with pictures (content the Object[]
 * of PictureParser.parse). startIndex is the character of the chapter the page starts at, offset
 * the line or pixel offset inside it.
 */
public class Page {

	/** Text content: content is a String. */
	public static final int CONTENT_TEXT = 1;

	public String chapterName;
	public int startIndex;
	public int offset;
	public int contentType = CONTENT_TEXT;
	public Object content;

	private int bookKey;
	private int bookType;
	private int chapter;
	private int pageIndex;

	public Page() {
	}

	/** The book's record key (its shelf record id). */
	public void setBookKey(int bookKey) {
		this.bookKey = bookKey;
	}

	public int getBookKey() {
		return bookKey;
	}

	/** The type of the source that made this page (a local source's type; 4 for an online book). */
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getBookType() {
		return bookType;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public int getChapter() {
		return chapter;
	}

	/** The same as getChapter(): the index of the chapter this page belongs to. */
	public int getChapterIndex() {
		return chapter;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
