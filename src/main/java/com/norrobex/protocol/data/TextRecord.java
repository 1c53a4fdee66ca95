/*
 * Holds a title, author, cover, path and a byte flag, set through the constructor or the setters;
 * there are no getters.
 */
package com.norrobex.protocol.data;

public class TextRecord
{
	private String title;
	private String author;
	private String cover;
	private String path;
	private byte flag;
	
	public TextRecord()
	{
		
	}

	/**
	 * Delegates to the setters, so any logic added to them also applies here.
	 */
	public TextRecord(String title, String author, String cover, String path, byte flag)
	{
		setTitle(title);
		setAuthor(author);
		setCover(cover);
		setPath(path);
		setFlag(flag);
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setFlag(byte flag)
	{
		this.flag = flag;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public void setCover(String cover)
	{
		this.cover = cover;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
}
