package com.norrobex.download;

/**
 * Something downloading that screens may watch (HelpActivity shows an app update's progress this
 * way). Watchers are called on the download's Handler thread.
 */
public interface Downloader {
	/** A watcher of a download's progress. */
	public interface DownloadListener {
		/** Percent done, 0 to 100. */
		public void onProgress(DownloadTask task, int percent);

		public void onComplete(DownloadTask task);

		/** errorCode: the HTTP status, or DownloadTask.ERROR_NETWORK / ERROR_STORAGE. */
		public void onError(DownloadTask task, int errorCode, Exception err);
	}

	/**
	 * Sets the one watcher: a later one takes its place (a re-bound list row or a new settings
	 * screen), so a gone screen is not called.
	 */
	public void addListener(DownloadListener listener);
}
