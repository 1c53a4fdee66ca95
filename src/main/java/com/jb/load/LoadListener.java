package com.jb.load;

import com.jb.book.render.model.Page;
import com.jb.reading.ReadController;

/**
 * Passes what the page loader sees on to the controller: a page shown (the reading position) and a
 * turn past the edge of a chapter (the neighbouring chapter is wanted).
 */
public class LoadListener {

	private ReadController controller;
	/** The chapter last reported, so that each chapter is reported once as it opens. */
	private int reportedChapter = -1;

	public void setController(ReadController controller) {
		this.controller = controller;
	}

	/**
	 * A page is shown: the first page shown of a chapter moves the reading position there (the
	 * place inside a chapter is saved when reading pauses or stops).
	 *
	 * @param progress the share of the book read, 0-1
	 */
	public void onPageShown(Page page, float progress, int orientation) {
		if (controller != null && page != null && page.getChapter() != reportedChapter) {
			reportedChapter = page.getChapter();
			controller.updateReadPosition(page.startIndex, page.getChapter(),
					controller.getBookType(), controller.getBookId(), progress, orientation);
		}
	}

	/** The reader turned past the last (forward) or first page of page's chapter. */
	public void onChapterEdge(Page page, boolean forward) {
		if (controller != null && page != null) {
			controller.loadNeighborChapter(page, forward, true, false);
		}
	}
}
