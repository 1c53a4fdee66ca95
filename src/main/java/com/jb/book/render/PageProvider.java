package com.jb.book.render;

import com.jb.book.render.model.Page;

/**
 * What the page loader asks of a book source: the title of a chapter, and telling it that the
 * page layout changed.
 */
public interface PageProvider {
    /** The title of chapter chapterIndex (page pageIndex of it), or null when unknown. */
    String getPageTitle(int chapterIndex, int pageIndex);

    /**
     * The layout (size, font) changed while page was shown.
     *
     * @param sizeChanged the page area changed size
     * @param fontChanged the text settings changed
     * @param reload the pages must be cut again
     */
    void onLayoutChanged(Page page, boolean sizeChanged, boolean fontChanged, boolean reload);
}
