package com.jb.book.render;

import com.jb.book.render.model.Page;
import com.jb.book.render.model.PageInfo;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the local text formats share: a book opened as a list of chapters, each handed to the page
 * loader as one page holding the chapter's whole text (contentType 1), which the loader cuts into
 * screen pages. The formats only say how to list the chapters and read one.
 */
abstract class ChapterListSource extends BookSource {
    protected final List<String> chapterTitles = new ArrayList<String>();
    protected String bookTitle = "";
    protected String bookAuthor = "";
    private final Map<Integer, String> texts = new HashMap<Integer, String>();
    private boolean opened = false;

    ChapterListSource(int type, int formatId, String path) {
        super(type, formatId, path);
        String name = path == null ? "" : new File(path).getName();
        int dot = name.lastIndexOf('.');
        bookTitle = dot > 0 ? name.substring(0, dot) : name;
    }

    /** Reads the chapter list (and title, author) of the file; false when it cannot be read. */
    protected abstract boolean load();

    /** The text of chapter index, or null when it cannot be read. */
    protected abstract String readChapter(int index);

    private synchronized boolean ensureOpen() {
        if (!opened) {
            chapterTitles.clear();
            opened = load();
        }
        return opened;
    }

    private synchronized String chapterText(int index) {
        String text = texts.get(index);
        if (text == null) {
            text = readChapter(index);
            if (text != null)
                texts.put(index, text);
        }
        return text;
    }

    private int chapterCount() {
        return ensureOpen() ? chapterTitles.size() : 0;
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public boolean hasContent() {
        return chapterCount() > 0;
    }

    @Override
    public PageInfo getInfo() {
        PageInfo info = new PageInfo();
        info.chapterCount = chapterCount();
        info.title = bookTitle;
        info.author = bookAuthor;
        return info;
    }

    @Override
    public String getPageTitle(int chapterIndex, int pageIndex) {
        if (chapterIndex < 0 || chapterIndex >= chapterCount())
            return null;
        return chapterTitles.get(chapterIndex);
    }

    /** The whole of chapter chapterIndex, or null when there is no such chapter. */
    @Override
    public Page getPageAt(int chapterIndex, int pageIndex) {
        if (chapterIndex < 0 || chapterIndex >= chapterCount())
            return null;
        String text = chapterText(chapterIndex);
        if (text == null)
            return null;
        Page page = new Page();
        page.setBookType(type);
        page.setChapter(chapterIndex);
        page.setPageIndex(pageIndex);
        page.chapterName = chapterTitles.get(chapterIndex);
        page.contentType = Page.CONTENT_TEXT;
        page.content = text;
        page.startIndex = 0;
        return page;
    }

    /** Chapter chapterIndex opened at character charIndex of its text. */
    @Override
    public Page getPageAtPoint(int chapterIndex, int charIndex) {
        Page page = getPageAt(chapterIndex, 0);
        if (page != null)
            page.startIndex = Math.max(0, Math.min(charIndex, ((String) page.content).length()));
        return page;
    }

    @Override
    public boolean hasPage(Page page) {
        return page != null && page.getBookType() == type && page.getChapterIndex() >= 0
                && page.getChapterIndex() < chapterCount();
    }

    @Override
    public Page getNextPage(Page page) {
        return page == null ? null : getPageAt(page.getChapterIndex() + 1, 0);
    }

    @Override
    public Page getPrevPage(Page page) {
        return page == null ? null : getPageAt(page.getChapterIndex() - 1, 0);
    }

    /** Progress 0..1 over the chapters: 0.5 of a ten-chapter book opens chapter 5 at its start. */
    @Override
    public Page pageAtProgress(float progress) {
        int count = chapterCount();
        if (count == 0)
            return null;
        float at = Math.max(0f, Math.min(1f, progress)) * count;
        int chapter = Math.min(count - 1, (int) at);
        Page page = getPageAt(chapter, 0);
        if (page != null)
            page.startIndex = (int) ((at - chapter) * ((String) page.content).length());
        return page;
    }

    /** The reverse of pageAtProgress: chapter and character to 0..1. */
    @Override
    public float getProgress(int chapterIndex, int charIndex) {
        int count = chapterCount();
        if (count == 0 || chapterIndex < 0)
            return 0f;
        String text = chapterText(Math.min(chapterIndex, count - 1));
        float inChapter = text == null || text.length() == 0 ? 0f
                : Math.min(1f, (float) charIndex / text.length());
        return Math.min(1f, (chapterIndex + inChapter) / count);
    }

    /** Text pages are drawn by the page loader; no bitmap is rendered here. */
    @Override
    public Bitmap renderPage(Object page, int width, int height, int x, int y) {
        return null;
    }

    @Override
    public Bitmap getCover() {
        return null;
    }

    @Override
    public synchronized void reload() {
        texts.clear();
        opened = false;
        ensureOpen();
    }

    /** Drops the chapter texts read so far; they are read again when asked for. */
    @Override
    public synchronized void recycle() {
        texts.clear();
    }

    @Override
    public synchronized void close() {
        texts.clear();
        chapterTitles.clear();
        opened = false;
    }
}
