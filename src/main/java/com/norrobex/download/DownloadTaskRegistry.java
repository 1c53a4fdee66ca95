package com.norrobex.download;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloads of this process by key (their url), so a second request for the same file finds
 * the running or stopped task instead of starting another.
 */
public class DownloadTaskRegistry {
	private static DownloadTaskRegistry instance = null;
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	private DownloadTaskRegistry() {
	}

	public static synchronized DownloadTaskRegistry getInstance() {
		if (instance == null)
			instance = new DownloadTaskRegistry();
		return instance;
	}

	/** The task under key, or null. */
	public synchronized DownloadTask getTask(String key) {
		return key == null ? null : tasks.get(key);
	}

	/** Keeps the task under key and starts it. */
	public void add(String key, DownloadTask task) {
		if (key == null || task == null)
			return;
		synchronized (this) {
			tasks.put(key, task);
		}
		task.start();
	}

	/** Starts again the task under key when it is stopped or failed (from where it stopped). */
	public void resumeTask(String key) {
		DownloadTask task = getTask(key);
		if (task != null)
			task.start();
	}

	/** Stops the task under key and forgets it. */
	public void remove(String key) {
		DownloadTask task;
		synchronized (this) {
			task = key == null ? null : tasks.remove(key);
		}
		if (task != null)
			task.stop();
	}
}
