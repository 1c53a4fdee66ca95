package com.jb.chapter;

/**
 * Told by ChapterDownloadManager how whole-book downloads go. Called on the manager's worker
 * thread.
 */
public interface DownloadObserver {
	/** Every pending chapter of the book has been downloaded. */
	public void onBookDownloaded(int bookId);

	/** The book's download stopped on a failed chapter; its rows stay pending. */
	public void onBookDownloadStopped(int bookId);

	/** One chapter of the book has been stored. */
	public void onChapterDownloaded(int bookId, int chapterId);
}
