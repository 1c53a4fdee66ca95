package com.jb.book.loader;

import android.text.StaticLayout;
import android.view.View;
import android.widget.TextView;

import com.jb.book.render.model.Page;
import com.jb.load.LoadListener;
import com.jb.reader.ReaderLayout;
import com.jb.reading.ReadController;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a chapter into pages that fit the page view and shows them one at a time: turning past the
 * last or first page asks for the neighbouring chapter (through the LoadListener), and each page
 * shown is reported as the reading position.
 * <p>
 * A chapter is a {@link Page} whose content is its text (contentType 1) or the Object[] of
 * PictureParser.parse (contentType 5, whose text is slot 1).
 */
public class PageLoader {

	/** Set by the controller before create; pages are cut on the UI thread either way. */
	public static boolean multiThreaded = false;

	private LoadListener listener;
	/** Knows the book's chapters: it weighs the chapter's share read into the book's (getProgress). */
	private ReadController controller;
	private TextView view;
	/** The chapter shown, as the controller gave it. */
	private Page chapter;
	private String text = "";
	/** First character of each page of the chapter. */
	private List<Integer> pageStarts = new ArrayList<Integer>();
	private int pageIndex = -1;
	/** The page shown now. */
	private Page current;
	/**
	 * 1 or -1 while a turn past the chapter's edge waits for the neighbour; else 0. Turning again
	 * asks again (a chapter that failed to come).
	 */
	private int pendingTurn;
	private boolean stopped;
	private int laidOutWidth;
	private int laidOutHeight;
	/** The first character asked for while the view had no size yet (-1: none); kept until the real pagination. */
	private int waitingStart = -1;

	private PageLoader() {
	}

	public static PageLoader create() {
		return new PageLoader();
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	/** The loader reports to the controller through its listener, and asks it for the book's share read. */
	public void setController(ReadController controller) {
		this.controller = controller;
	}

	/** The view the pages are shown in (a TextView); its ReaderLayout is told of this loader. */
	public void attachView(View v) {
		if (!(v instanceof TextView) || v == view) {
			return;
		}
		view = (TextView) v;
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right - left != laidOutWidth || bottom - top != laidOutHeight) {
					relayout();
				}
			}
		});
		if (view.getParent() instanceof ReaderLayout) {
			((ReaderLayout) view.getParent()).setLoader(this);
		}
		if (chapter != null) {
			relayout();
		}
	}

	/**
	 * Shows the chapter page. The first open, or an open that is no turn past a chapter's edge,
	 * starts at the page holding page.startIndex; a turn back into the previous chapter starts at
	 * its last page, a turn forward at its first.
	 */
	public void open(String bookId, Page page, boolean firstOpen) {
		if (page == null) {
			return;
		}
		stopped = false;
		Page before = current;
		chapter = page;
		text = textOf(page);
		final boolean toLast = !firstOpen && pendingTurn < 0 && before != null
				&& page.getChapter() < before.getChapter();
		final int startChar = firstOpen || pendingTurn == 0 ? Math.max(0, page.startIndex) : 0;
		pendingTurn = 0;
		waitingStart = startChar;
		paginate(new Runnable() {
			@Override
			public void run() {
				show(toLast ? pageStarts.size() - 1 : pageOf(startChar));
			}
		});
	}

	/** Stops reporting; the page shown stays known (getCurrentPage). */
	public void stop() {
		stopped = true;
		pendingTurn = 0;
	}

	public Page getCurrentPage() {
		return current;
	}

	/** The share of the book read up to the end of the page shown, 0-1. */
	public float getProgress() {
		if (pageStarts.isEmpty() || pageIndex < 0) {
			return 0f;
		}
		return controller.getBookProgress(chapter.getChapter(), (pageIndex + 1f) / pageStarts.size());
	}

	/** Turns to the next page; past the chapter's last page the next chapter is asked for. */
	public void nextPage() {
		if (chapter == null || stopped) {
			return;
		}
		if (pageIndex < pageStarts.size() - 1) {
			show(pageIndex + 1);
		} else if (listener != null) {
			pendingTurn = 1;
			listener.onChapterEdge(current, true);
		}
	}

	/** Turns to the previous page; before the chapter's first page the previous chapter is asked for. */
	public void prevPage() {
		if (chapter == null || stopped) {
			return;
		}
		if (pageIndex > 0) {
			show(pageIndex - 1);
		} else if (listener != null) {
			pendingTurn = -1;
			listener.onChapterEdge(current, false);
		}
	}

	/** No neighbouring chapter comes (the first or last chapter): the page shown stays. */
	public void cancelTurn() {
		pendingTurn = 0;
	}

	/** Cuts the chapter again (the view's size or the text settings changed), keeping the place. */
	public void relayout() {
		if (chapter == null) {
			return;
		}
		final int startChar = waitingStart >= 0 ? waitingStart : current != null ? current.startIndex : 0;
		paginate(new Runnable() {
			@Override
			public void run() {
				show(pageOf(startChar));
			}
		});
	}

	private static String textOf(Page page) {
		Object content = page.content;
		if (content instanceof Object[]) {
			Object[] parts = (Object[]) content;
			content = parts.length > 1 ? parts[1] : null;
		}
		return content == null ? "" : content.toString();
	}

	/** Computes the page starts, then runs then. */
	private void paginate(final Runnable then) {
		if (view == null) {
			pageStarts = single();
			then.run();
			return;
		}
		final int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		final int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		laidOutWidth = view.getWidth();
		laidOutHeight = view.getHeight();
		pageStarts = cut(text, width, height);
		if (width > 0 && height > 0) {
			waitingStart = -1;
		}
		then.run();
	}

	private static List<Integer> single() {
		List<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		return starts;
	}

	/** The first character of each page of source in a width x height area (one page when unknown). */
	private List<Integer> cut(String source, int width, int height) {
		List<Integer> starts = single();
		if (width <= 0 || height <= 0 || source.length() == 0) {
			return starts;
		}
		// Laid out as the TextView lays out its text, so that each page holds what the view draws.
		StaticLayout layout = StaticLayout.Builder.obtain(source, 0, source.length(), view.getPaint(), width)
				.setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
				.setIncludePad(view.getIncludeFontPadding())
				.setUseLineSpacingFromFallbacks(view.isFallbackLineSpacing())
				.setBreakStrategy(view.getBreakStrategy())
				.setHyphenationFrequency(view.getHyphenationFrequency())
				.build();
		int pageTop = 0;
		for (int line = 0; line < layout.getLineCount(); line++) {
			if (layout.getLineBottom(line) - pageTop > height && layout.getLineTop(line) > pageTop) {
				starts.add(layout.getLineStart(line));
				pageTop = layout.getLineTop(line);
			}
		}
		return starts;
	}

	/** The index of the page holding character index. */
	private int pageOf(int index) {
		int page = 0;
		for (int i = 0; i < pageStarts.size(); i++) {
			if (pageStarts.get(i) <= index) {
				page = i;
			}
		}
		return page;
	}

	private void show(int index) {
		if (pageStarts.isEmpty()) {
			return;
		}
		pageIndex = Math.max(0, Math.min(index, pageStarts.size() - 1));
		int start = pageStarts.get(pageIndex);
		int end = pageIndex + 1 < pageStarts.size() ? pageStarts.get(pageIndex + 1) : text.length();
		Page page = new Page();
		page.setBookKey(chapter.getBookKey());
		page.setBookType(chapter.getBookType());
		page.setChapter(chapter.getChapter());
		page.setPageIndex(pageIndex);
		page.chapterName = chapter.chapterName;
		page.contentType = chapter.contentType;
		page.startIndex = start;
		page.offset = 0;
		page.content = text.substring(start, end);
		current = page;
		if (view != null) {
			view.setText(page.content.toString());
			if (view.getParent() instanceof ReaderLayout) {
				((ReaderLayout) view.getParent()).onPageShown(page, pageIndex, pageStarts.size());
			}
		}
		if (!stopped && listener != null) {
			int orientation = view != null ? view.getResources().getConfiguration().orientation : 0;
			listener.onPageShown(page, getProgress(), orientation);
		}
	}
}
