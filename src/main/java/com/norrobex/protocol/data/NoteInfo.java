/*
 * Holds a reader's note on a span of text, filled through setters rather than JSON. The span is
 * located by pId and segId plus begin and end indexes that are relative to a chapter offset; the
 * absolute positions are derived from that offset. matchesSegment and toWhereClause use these same
 * position fields to match or query a note.
 */
package com.norrobex.protocol.data;

import java.util.Date;

/**
 * <h1>NoteInfo</h1> 笔记信息
 * 
 */
public class NoteInfo {
	/** 笔记ID */
	private int noteId;

	/** 书ID */
	private String bookId;

	/** pId */
	private int pId;

	/** segId */
	private int segId;

	/** 起始位置 */
	private int beginIndex;

	/** 终止位置 */
	private int endIndex;

	/** 内容 */
	private String content = "";

	/** 颜色类型 */
	private int colorType;

	/** 创建时间 */
	private Date createTime;

	/** 所属章节目录名 */
	private String chapterName = "";

	/** 起始位置的偏移，用于计算绝对位置 */
	private int charIndexInChapter;

	/** 笔记的位置（百分比） */
	private float percent;

	/** 笔记类型 0文字笔记 1图片笔记 */
	private int noteType;

	/**
	 * Leaves bookId null and content and chapterName empty.
	 */
	public NoteInfo() {

	}

	public NoteInfo(String bookId) {
		this.bookId = bookId;
	}

	/** 通过设置文段位置设置笔记信息 */
	public void setNoteDetails(int pId, int segId, int beginIndex,
			int endIndex, int charIndexInChapter, float percent,
			String content, int noteType) {
		// Sets position, content and type in one call; noteId, bookId, colorType, createTime and
		// chapterName are left unchanged.
		this.pId = pId;
		this.segId = segId;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.percent = percent;
		this.charIndexInChapter = charIndexInChapter;
		this.content = content;
		this.noteType = noteType;
	}

	/**
	 * Omits noteType, createTime and chapterName.
	 */
	@Override
	public String toString() {
		return "NoteInfo[noteId=" + noteId + ", bookId=" + bookId + ", pId="
				+ pId + ", segId=" + segId + ", beginIndex=" + beginIndex
				+ ", endIndex=" + endIndex + ", percent=" + percent
				+ ", charIndexInChapter=" + charIndexInChapter + ", colorType="
				+ colorType + ", content=" + content + "]";

	}

	/**
	 * noteId has a setter but no getter.
	 */
	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getPId() {
		return pId;
	}

	public void setPId(int pId) {
		this.pId = pId;
	}

	public int getSegId() {
		return segId;
	}

	public void setSegId(int segId) {
		this.segId = segId;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getColorType() {
		return colorType;
	}

	public void setColorType(int colorType) {
		this.colorType = colorType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * False for both null and empty; the field starts as the empty string.
	 */
	public boolean hasChapterName() {
		return chapterName != null && chapterName.length() > 0;
	}

	public int getCharIndexInChapter() {
		return charIndexInChapter;
	}

	public void setCharIndexInChapter(int charIndexInChapter) {
		this.charIndexInChapter = charIndexInChapter;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	/**
	 * Compares only pId and segId; bookId and the indexes are not checked.
	 */
	public boolean matchesSegment(int pId, int segId) {
		return this.pId == pId && this.segId == segId;
	}

	/**
	 * Produces a fragment that starts with AND, so it must follow an existing WHERE condition.
	 * Only bookId is quoted, with each single quote doubled, so a'b becomes 'a''b'; a null bookId
	 * is written as null inside the quotes. The numeric fields go in unquoted.
	 */
	public String toWhereClause() {
		// 转义单引号，避免拼接进SQL时被注入
		String escapedBookId = bookId == null ? null : bookId.replace("'", "''");
		return "AND " + "bookId = '" + escapedBookId + "' AND " + "pId = " + pId
				+ " AND " + "segId = " + segId + " AND " + "beginIndex="
				+ beginIndex + " AND " + "endIndex=" + endIndex;
	}

	/**
	 * 计算起始的绝对位置
	 */
	public int getAbsoluteBeginIndex() {
		// Adds the chapter offset to the relative index; for example, beginIndex 5 with
		// charIndexInChapter 120 gives 125. The end index uses the same offset.
		return beginIndex + charIndexInChapter;
	}

	/**
	 * 计算结束的绝对位置
	 */
	public int getAbsoluteEndIndex() {
		return endIndex + charIndexInChapter;
	}

	public int getNoteType() {
		return noteType;
	}

	public void setNoteType(int noteType) {
		this.noteType = noteType;
	}

}
