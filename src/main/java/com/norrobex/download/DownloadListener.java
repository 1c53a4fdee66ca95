package com.norrobex.download;

/**
 * The owner's listener of one DownloadTask (set with DownloadTask.setListener). Called on the
 * task's Handler thread (the main thread when the task has none), except isCanceled, which the
 * transfer asks between blocks.
 */
public interface DownloadListener {
	/** Percent done, 0 to 100. */
	public void onDownloadProgress(DownloadTask task, int progress);

	/** The file is complete. */
	public void onDownloadComplete(DownloadTask task);

	/**
	 * The download failed: reason is the HTTP status, or DownloadTask.ERROR_NETWORK /
	 * ERROR_STORAGE; e is the cause, if any.
	 */
	public void onDownloadError(DownloadTask task, int reason, Exception e);

	/** The transfer stopped because isCanceled said so, or the task was removed. */
	public void onDownloadCancelled(DownloadTask task);

	/** True stops the transfer at the next block; the part read so far is kept for a resume. */
	public boolean isCanceled();
}
