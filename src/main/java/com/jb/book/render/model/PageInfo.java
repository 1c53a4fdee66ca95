package com.jb.book.render.model;

/**
 * What a book source knows of its whole book: title, author and the number of chapters
 * (BookSource.getInfo()).
 */
public class PageInfo {
	public String title = "";
	public String author = "";
	public int chapterCount;
}
